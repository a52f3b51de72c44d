/*
 * Singleton schedule listener that turns each received intent into a WIFI_CONNECTED trigger for
 * RoutineService. It starts or stops listening by registering or unregistering the shared
 * WifiChangeReceiver.
 */
package unnamed;

import android.content.Intent;

import com.opensignal.datacollection.routines.RoutineService;
import com.opensignal.datacollection.schedules.monitors.WifiChangeReceiver;

public class WifiConnectedReceiver extends ReceiverBase implements ScheduleListener, ServiceScheduler {
    public static WifiConnectedReceiver getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onReceive(final Intent intent) {
        // The intent's contents are not inspected, so any delivery counts as a connection event.
        RoutineService.dispatchEvent(MonitorScheduler.Trigger.WIFI_CONNECTED, null);
    }

    @Override
    public void startListening() {
        WifiChangeReceiver.getInstance().register();
    }

    @Override
    public void stopListening() {
        WifiChangeReceiver.getInstance().unregister();
    }

    @Override
    public String getName() {
        return "WifiConnectedReceiver";
    }

    public static final class Holder {
        public static final WifiConnectedReceiver INSTANCE = new WifiConnectedReceiver();
    }
}
