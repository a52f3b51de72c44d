/*
 * Holds the four config sections, each an empty object until loadFromJson replaces all four from
 * one JSON text.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The measurement config: sections settings, data, udp_tests and measurement_tests.
 */
public class ServerConfig {
    /**
     * Each section starts as its own empty JSON object, so none is null before loading.
     */
    public JsonWrapper settings = new JsonWrapper(new JSONObject());
    public JsonWrapper data = new JsonWrapper(new JSONObject());
    public JsonWrapper udpTests = new JsonWrapper(new JSONObject());
    public JsonWrapper measurementTests = new JsonWrapper(new JSONObject());

    public void loadFromJson(String text) throws JSONException {
        // Malformed text throws here, before any section is replaced.
        JsonWrapper root = new JsonWrapper(new JSONObject(text));
        settings = new JsonWrapper(root.getObject("settings"));
        data = new JsonWrapper(root.getObject("data"));
        udpTests = new JsonWrapper(root.getObject("udp_tests"));
        measurementTests = new JsonWrapper(root.getObject("measurement_tests"));
    }

    /**
     * Whether live records are read (setting "enabled").
     */
    public boolean isEnabled() {
        // Passes false as the fallback for a missing setting.
        return settings.getBooleanOr("enabled", false);
    }
}
