/*
 * Records the active network's type, and maps it to a Wi-Fi connected or disconnected trigger and
 * to a NETWORK_CONNECTION_TYPE value.
 */
package unnamed;

import android.content.ContentValues;
import android.net.ConnectivityManager;

/**
 * The active network's ConnectivityManager type, -1 for none: connected to Wi-Fi or not.
 */
public class WifiStatus implements ContentValuesProvider {
    public Integer type;

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        // Only TYPE_WIFI counts as connected: a mobile type, or -1 for no network, gives
        // WIFI_DISCONNECTED, and null before setType gives EMPTY.
        return type == null ? MonitorScheduler.Trigger.EMPTY
                : type == ConnectivityManager.TYPE_WIFI ? MonitorScheduler.Trigger.WIFI_CONNECTED : MonitorScheduler.Trigger.WIFI_DISCONNECTED;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        Utils.putValue(values, "NETWORK_CONNECTION_TYPE", type);
        return values;
    }
}
