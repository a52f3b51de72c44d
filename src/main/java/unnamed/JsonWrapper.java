/*
 * Reads values from a JSONObject with fallbacks instead of exceptions: a missing or mistyped key
 * yields the caller's default boolean, or a new empty object or array.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper {

    public JSONObject object;

    public JsonWrapper(JSONObject object) {

        this.object = object;
    }

    public boolean getBooleanOr(String key, boolean or) {

        try {
            // Catching Exception also covers a null object, which yields or; getBoolean also
            // accepts the strings "true" and "false".
            return this.object.getBoolean(key);
        } catch (Exception e) {
            return or;
        }
    }

    public JSONObject getObject(String key) {

        try {
            return this.object.getJSONObject(key);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public JSONArray getArray(String key) {

        try {
            return this.object.getJSONArray(key);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
