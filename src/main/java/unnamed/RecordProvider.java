/*
 * Abstract source of the operator name. readOperatorName asks the helper for the TelephonyManager
 * and returns null when there is none.
 */
package unnamed;

import android.telephony.TelephonyManager;

/**
 * The operator name to record with a speed test.
 */
public abstract class RecordProvider {
    public final TelephonyHelper telephonyHelper;

    public RecordProvider(TelephonyHelper telephonyHelper) {
        this.telephonyHelper = telephonyHelper;
    }

    public abstract String getOperatorName();

    public String readOperatorName() {
        // Uses the app-wide context, so it does not depend on any caller's context.
        TelephonyManager tm = telephonyHelper.getTelephonyManager(AppContext.context);
        return tm == null ? null : tm.getNetworkOperatorName();
    }
}
