/*
 * Takes the same Wi-Fi state-change action as the off receiver, but under the WIFI_ON trigger;
 * Holder's instance is created on Holder's first use.
 */
package unnamed;

import android.content.Intent;

public class WifiOnReceiver extends IntentReceiver {
    public static final class Holder {
        public static final WifiOnReceiver INSTANCE = new WifiOnReceiver();
    }

    public WifiOnReceiver() {
        super(MonitorScheduler.Trigger.WIFI_ON, "android.net.wifi.WIFI_STATE_CHANGED");
    }
}
