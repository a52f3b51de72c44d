/*
 * Gives MeasurementConfig an empty JSONObject, so no setting is supplied.
 */
package unnamed;

import org.json.JSONObject;

public class DefaultMeasurementConfig extends MeasurementConfig {
    public DefaultMeasurementConfig() {
        super(new JSONObject());
    }
}
