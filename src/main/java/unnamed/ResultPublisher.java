/*
 * Finish listener that, on completion, takes the measurement's single result, unwrapping a
 * MeasurementType to its measurement first. It sends the result to every registered listener and
 * inserts its values into the measurement database.
 */
package unnamed;

import android.content.ContentValues;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Added to a measurement before it runs: when it completes, its result goes to the result
 * listeners and is stored in composite_measurements with the client columns (a cell scan in
 * cell_scan).
 */
public class ResultPublisher extends FinishListener {
    /**
     * Static and copy-on-write, so all publishers share these listeners, and the set may change
     * while onComplete loops over it.
     */
    public static final Set<MeasurementResultListener> resultListeners = new CopyOnWriteArraySet<>();
    public final Measurement measurement;

    public ResultPublisher(Measurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public void onComplete() {
        Measurement measurement = this.measurement instanceof MeasurementType ? ((MeasurementType) this.measurement).measurement : this.measurement;
        // Only CheckTask measurements have a single result. Other measurements are ignored, and so
        // is a null result.
        if (!(measurement instanceof CheckTask)) {
            return;
        }
        ContentValuesProvider result = ((CheckTask) measurement).getSingleResult();
        if (result == null) {
            return;
        }
        for (MeasurementResultListener listener : resultListeners) {
            listener.onMeasurementResult(result);
        }
        ContentValues values = result.fillValues(new ContentValues());
        // Empty values are not stored, even though the listeners have already been told.
        if (values != null && values.size() > 0) {
            boolean cellScan = measurement.getType() == MeasurementType.CELL_SCAN;
            if (!cellScan) {
                // Cell scans skip the base values that Utils adds to every other row.
                Utils.fillBaseValues(values);
            }
            try {
                MeasurementDatabase.getInstance().getDatabase().insert(cellScan ? "cell_scan" : "composite_measurements", null, values);
            } catch (Exception ignored) {
            }
        }
    }
}
