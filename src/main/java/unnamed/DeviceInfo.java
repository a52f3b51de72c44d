/*
 * Builds a fresh JSONObject of identifiers and platform facts on each create call.
 */
package unnamed;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's description sent with reports.
 */
public class DeviceInfo {
    public final JSONObject json = new JSONObject();

    public static DeviceInfo create(DeviceInfoSource source) {
        DeviceInfo info = new DeviceInfo();
        try {
            info.json.put("installation_id", InstallationIdStore.getInstance().getInstallationId());
            // getTimestamp stores the current time as the first run if none was stored yet.
            info.json.put("first_run", source.getTimestamp());
            info.json.put("model", Build.MODEL);
            info.json.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException ignored) {
        }
        return info;
    }
}
