/*
 * Records whether Wi-Fi is on, and maps that to a scheduler trigger and to a WIFI_ON content
 * value.
 */
package unnamed;

import android.content.ContentValues;

/**
 * Whether Wi-Fi is switched on.
 */
public class WifiState implements ContentValuesProvider {
    public Boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        // Until setEnabled runs, enabled is null and the trigger is EMPTY; true gives WIFI_ON and
        // false gives WIFI_OFF.
        return enabled == null ? MonitorScheduler.Trigger.EMPTY
                : enabled ? MonitorScheduler.Trigger.WIFI_ON : MonitorScheduler.Trigger.WIFI_OFF;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        Utils.putValue(values, "WIFI_ON", enabled);
        return values;
    }
}
