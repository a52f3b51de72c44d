/*
 * A receiver tied to the SCREEN_OFF trigger and the screen-off broadcast action, with one shared
 * instance created lazily under a lock.
 */
package unnamed;

import android.content.Intent;

public class ScreenOffReceiver extends IntentReceiver {
    public static ScreenOffReceiver instance;

    public static synchronized ScreenOffReceiver getInstance() {
        if (instance == null) {
            instance = new ScreenOffReceiver();
        }
        return instance;
    }

    public ScreenOffReceiver() {
        super(MonitorScheduler.Trigger.SCREEN_OFF, Intent.ACTION_SCREEN_OFF);
    }
}
