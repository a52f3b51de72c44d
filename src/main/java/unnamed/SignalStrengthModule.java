/*
 * A check task for signal strength whose results live in static state shared by every instance.
 * That state is one SignalStrengthListener per TelephonyManager in instances, plus a separate
 * sharedListener. Configuring the task and reading its results both finish it at once.
 */
package unnamed;

import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SignalStrengthModule extends CheckTaskBase implements CheckTask, MeasurementGroup, SignalListener  {
    @NonNull
    public static final Map<TelephonyManager, ContentValuesProvider> instances = new HashMap<>();
    public static SignalStrengthListener sharedListener = new SignalStrengthListener();

    /**
     * Returns the listener kept for tm, creating and storing one on the first request. Values in
     * instances are cast to SignalStrengthListener here and by callers, so only that type may be
     * put in.
     */
    public static SignalStrengthListener getInstance(TelephonyManager tm) {
        SignalStrengthListener listener;

        if (instances.containsKey(tm)) {
            listener = (SignalStrengthListener) instances.get(tm);
        }

        else {
            listener = new SignalStrengthListener();
            instances.put(tm, listener);
        }

        return listener;
    }

    @NonNull
    @Override
    public Map<TelephonyManager, ContentValuesProvider> getResults() {
        finish();
        // The static map itself is returned, so callers see entries added later.
        return instances;
    }

    @NonNull
    @Override
    public Set<ContinuousMonitor> getContinuousMonitors() {
        Set<ContinuousMonitor> monitors = new HashSet<>();
        monitors.add(SignalStrengthMonitor.Holder.INSTANCE);
        return monitors;
    }

    @NonNull
    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNAL_STRENGTH;
    }

    @Override
    public int getResultCount() {
        return 0;
    }

    @Override
    public ContentValuesProvider getSingleResult() {
        finish();
        return sharedListener;
    }

    /**
     * Finishes at once; results come from the static listeners.
     */
    @Override
    public void configure(RoutineInstruction ri) {
        finish();
    }

}
