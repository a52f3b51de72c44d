/*
 * Registers for Wi-Fi state-change broadcasts under the WIFI_OFF trigger; Holder's single instance
 * is created when Holder is first used.
 */
package unnamed;

import android.content.Intent;

public class WifiOffReceiver extends IntentReceiver {
    public static final class Holder {
        public static final WifiOffReceiver INSTANCE = new WifiOffReceiver();
    }

    public WifiOffReceiver() {
        super(MonitorScheduler.Trigger.WIFI_OFF, "android.net.wifi.WIFI_STATE_CHANGED");
    }
}
