/*
 * Reads the call state from TelephonyManager and wraps it in a provider. Idle maps to the
 * call-ended trigger; ringing or off hook maps to call-started. The raw state is stored in the
 * values.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The call state: a call is going on while ringing or off hook.
 */
public class CallInOutMeasurement extends RecordMeasurement {
    public CallInOutMeasurement() {
        super(MeasurementType.CALL_IN_OUT);
    }

    @Override
    public ContentValuesProvider measure() {
        TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
        int state;
        try {
            // A missing TelephonyManager counts as idle, which reports CALL_ENDED.
            state = tm == null ? TelephonyManager.CALL_STATE_IDLE : tm.getCallState();
        } catch (SecurityException e) {
            // A SecurityException from getCallState yields no sample at all.
            return null;
        }
        final int callState = state;
        return new ContentValuesProvider() {
            @Override
            public MonitorScheduler.Trigger getTrigger() {
                return callState == TelephonyManager.CALL_STATE_IDLE ? MonitorScheduler.Trigger.CALL_ENDED : MonitorScheduler.Trigger.CALL_STARTED;
            }

            @Override
            public ContentValues fillValues(ContentValues values) {
                values.put("CALL_STATE", callState);
                return values;
            }
        };
    }
}
