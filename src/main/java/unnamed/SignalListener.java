/*
 * One record per TelephonyManager, keyed by that manager.
 */
package unnamed;

import android.telephony.TelephonyManager;

import java.util.Map;

/**
 * Gives the signal strength record of each telephony manager.
 */
public interface SignalListener {
    Map<TelephonyManager, ContentValuesProvider> getResults();
}
