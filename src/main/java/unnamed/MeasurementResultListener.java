/*
 * Receives measurement output, either one record at a time or a whole list at once.
 */
package unnamed;

import java.util.List;

public interface MeasurementResultListener {
    void onMeasurementResult(ContentValuesProvider result);

    void onMeasurementResults(List<ContentValuesProvider> list);
}
