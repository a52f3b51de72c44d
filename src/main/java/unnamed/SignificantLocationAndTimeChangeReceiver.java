/*
 * A lazily created single receiver that maps the system's time-changed and time-zone-changed
 * broadcasts to the SIGNIFICANT_LOCATION_AND_TIME_CHANGE trigger through IntentReceiver.
 */
package unnamed;

import android.content.Intent;

public class SignificantLocationAndTimeChangeReceiver extends IntentReceiver {
    public static SignificantLocationAndTimeChangeReceiver instance;

    /**
     * Synchronized so that two threads calling at once cannot each create a receiver.
     */
    public static synchronized SignificantLocationAndTimeChangeReceiver getInstance() {
        if (instance == null) {
            instance = new SignificantLocationAndTimeChangeReceiver();
        }
        return instance;
    }

    public SignificantLocationAndTimeChangeReceiver() {
        super(MonitorScheduler.Trigger.SIGNIFICANT_LOCATION_AND_TIME_CHANGE, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED);
    }
}
