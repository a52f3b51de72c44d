/*
 * Listens for ACTION_SHUTDOWN and fires the DEVICE_SHUTDOWN trigger through IntentReceiver, using
 * one lazily created shared instance.
 */
package unnamed;

import android.content.Intent;

public class DeviceShutdownReceiver extends IntentReceiver {
    public static DeviceShutdownReceiver instance;

    public static synchronized DeviceShutdownReceiver getInstance() {
        if (instance == null) {
            instance = new DeviceShutdownReceiver();
        }
        return instance;
    }

    public DeviceShutdownReceiver() {
        super(MonitorScheduler.Trigger.DEVICE_SHUTDOWN, Intent.ACTION_SHUTDOWN);
    }

    /**
     * Remembers the shutdown, which ShutdownStateProvider reads, before firing.
     */
    @Override
    public void onReceive(Intent intent) {
        // commit writes synchronously, unlike apply, so the flag is on disk before the trigger
        // runs and the device powers off.
        DeviceInfoSource.Holder.INSTANCE.getPreferences().edit().putBoolean("is_device_shutting_down", true).commit();
        super.onReceive(intent);
    }
}
