/*
 * Keeps one shared receiver, created on the first getInstance call, which ties the phone-state
 * broadcast to the scheduler's CALL_STARTED trigger.
 */
package unnamed;

import android.content.Intent;

public class CallStartedReceiver extends IntentReceiver {
    public static CallStartedReceiver instance;

    public static synchronized CallStartedReceiver getInstance() {
        if (instance == null) {
            instance = new CallStartedReceiver();
        }
        return instance;
    }

    public CallStartedReceiver() {
        super(MonitorScheduler.Trigger.CALL_STARTED, "android.intent.action.PHONE_STATE");
    }
}
