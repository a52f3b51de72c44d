/*
 * Gets the data network type through TelephonyHelper's manager for the context. It falls back to
 * NETWORK_TYPE_UNKNOWN when no manager is available, or when getDataNetworkType throws
 * SecurityException, which Android does when the phone-state permission is missing.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The network (radio) type at the time of a test.
 */
public class TelephonyEventSource {
    public final Context context;
    public final TelephonyHelper telephonyHelper;

    public TelephonyEventSource(Context context, TelephonyHelper telephonyHelper) {
        this.context = context;
        this.telephonyHelper = telephonyHelper;
    }

    public int getNetworkType() {
        TelephonyManager tm = telephonyHelper.getTelephonyManager(context);
        try {
            return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getDataNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
