/*
 * A receiver tied to the SCREEN_ON trigger and the screen-on broadcast action.
 */
package unnamed;

import android.content.Intent;

public class ScreenOnReceiver extends IntentReceiver {
    public static ScreenOnReceiver instance;

    public ScreenOnReceiver() {
        super(MonitorScheduler.Trigger.SCREEN_ON, Intent.ACTION_SCREEN_ON);
    }
}
