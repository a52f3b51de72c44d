/*
 * Chooses the trigger from a stored shutdown flag and adds no values of its own.
 */
package unnamed;

import android.content.ContentValues;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

public class ShutdownStateProvider implements ContentValuesProvider {

    @NonNull
    @Override
    public MonitorScheduler.Trigger getTrigger() {
        SharedPreferences preferences = DeviceInfoSource.Holder.INSTANCE.getPreferences();
        // A missing preference counts as false, so the trigger defaults to DEVICE_BOOT.
        boolean bootTimeIsShutdown = preferences.getBoolean("is_device_shutting_down", false);

        return bootTimeIsShutdown ?
                MonitorScheduler.Trigger.DEVICE_SHUTDOWN :
                MonitorScheduler.Trigger.DEVICE_BOOT;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        return values;
    }

}
