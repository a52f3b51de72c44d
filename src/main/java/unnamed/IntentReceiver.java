/*
 * Listens for the given broadcast actions through one dynamically registered receiver and turns
 * each delivery into a dispatch of its trigger. startListening and stopListening are synchronized
 * and keyed on the receiver field, so repeated starts register once, and a stop followed by a
 * start registers afresh.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.opensignal.datacollection.routines.RoutineService;

/**
 * Registers for system broadcasts while started; each one received fires its trigger.
 */
public class IntentReceiver extends ReceiverBase {
    public final MonitorScheduler.Trigger trigger;
    public final String[] actions;
    public BroadcastReceiver receiver;

    public IntentReceiver(MonitorScheduler.Trigger trigger, String... actions) {
        this.trigger = trigger;
        this.actions = actions;
    }

    /**
     * Fires the trigger when it now holds (a shared broadcast such as a Wi-Fi state change serves
     * both triggers of a pair).
     */
    @Override
    public void onReceive(Intent intent) {
        // A trigger with no measurement fires on every broadcast; otherwise a new MonitorScheduler
        // checks it first.
        if (trigger.measurement == null || new MonitorScheduler().triggerHolds(trigger)) {
            RoutineService.dispatchEvent(trigger, null);
        }
    }

    @Override
    public synchronized void startListening() {
        // Already registered: building and registering a second receiver would deliver each
        // broadcast twice.
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                IntentReceiver.this.onReceive(intent);
            }
        };
        AppContext.context.registerReceiver(receiver, filter);
    }

    @Override
    public synchronized void stopListening() {
        if (receiver != null) {
            AppContext.context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public String getName() {
        // Uses the runtime class, so each subclass reports its own name.
        return getClass().getSimpleName();
    }
}
