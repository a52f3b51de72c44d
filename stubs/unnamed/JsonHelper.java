// Stand-in for the AppLovin SDK's JSON helpers (com.applovin.impl.sdk.utils.JsonUtils, not served here): a
// value of an object, or the default when the object or the key is missing or of another type.
package unnamed;

import org.json.JSONObject;

public final class JsonHelper {

    public static int getInt(JSONObject json, String key, int fallback, SdkCore sdk) {
        return json != null && json.has(key) ? json.optInt(key, fallback) : fallback;
    }

    public static boolean getBoolean(JSONObject json, String key, Boolean fallback, SdkCore sdk) {
        return json != null && json.has(key) ? json.optBoolean(key, fallback) : fallback;
    }

    public static float getFloat(JSONObject json, String key, float fallback, SdkCore sdk) {
        return json != null && json.has(key) ? (float) json.optDouble(key, fallback) : fallback;
    }
}
