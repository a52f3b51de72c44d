/*
 * Reads one test's settings from its JSON object and keeps the whole object, so callers can look
 * up further keys later.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A video test of the config: its name and its weight among the tests.
 */
public class MeasurementConfig extends TestConfig {
    public final int weight;
    public final JSONObject json;

    public MeasurementConfig(JSONObject json) {
        super(json.optString("name", "default"));
        this.weight = json.optInt("weight", 0);
        this.json = json;
    }
}
