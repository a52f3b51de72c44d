/*
 * Lazily created shared receiver that maps the PHONE_STATE broadcast to the CALL_ENDED trigger.
 */
package unnamed;

import android.content.Intent;

public class CallEndedReceiver extends IntentReceiver {
    public static CallEndedReceiver instance;

    /**
     * synchronized makes concurrent first calls share one instance.
     */
    public static synchronized CallEndedReceiver getInstance() {
        if (instance == null) {
            instance = new CallEndedReceiver();
        }
        return instance;
    }

    public CallEndedReceiver() {
        super(MonitorScheduler.Trigger.CALL_ENDED, "android.intent.action.PHONE_STATE");
    }
}
