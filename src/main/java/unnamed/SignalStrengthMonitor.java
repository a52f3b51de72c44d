/*
 * Supplies PhoneStateMonitor with its signal-strength pieces. createListener returns
 * SignalStrengthModule's listener for the given manager, getListenEvents asks for signal-strength
 * updates only, and detachListener removes that manager's entry from
 * SignalStrengthModule.instances.
 */
package unnamed;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * The continuous monitor of signal strength: one SignalStrengthListener per telephony manager.
 */
public class SignalStrengthMonitor extends PhoneStateMonitor {
    /**
     * Holder's class is initialised only on first access, so the single monitor is created lazily,
     * with no explicit locking.
     */
    public static final class Holder {
        public static final ContinuousMonitor INSTANCE = new SignalStrengthMonitor();
    }

    @Override
    public PhoneStateListener createListener(TelephonyManager telephonyManager) {
        return SignalStrengthModule.getInstance(telephonyManager);
    }

    @Override
    public int getListenEvents() {
        return PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
    }

    @Override
    public String getThreadName() {
        return "SignalStrengthMonitor";
    }

    @Override
    public void detachListener(TelephonyManager telephonyManager) {
        SignalStrengthModule.instances.remove(telephonyManager);
    }
}
