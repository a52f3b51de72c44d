/*
 * Samples the battery from the sticky ACTION_BATTERY_CHANGED intent, which registerReceiver with a
 * null receiver returns. It turns the level into a percent and wraps level and plug state in a
 * provider that picks the low or okay trigger and fills the values.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Battery level in percent and whether it is plugged in, from the sticky battery broadcast. Low
 * is at or under LOW_LEVEL.
 */
public class BatteryMeasurement extends RecordMeasurement {
    public static final int LOW_LEVEL = 15;

    public BatteryMeasurement() {
        super(MeasurementType.BATTERY);
    }

    @Override
    public ContentValuesProvider measure() {
        Intent battery = AppContext.context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            // No sticky intent yet means no sample.
            return null;
        }
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // The level is scaled to percent, e.g. level 30 of scale 200 gives 15, which is at
        // LOW_LEVEL and so triggers BATTERY_LOW. A scale of zero or less gives 0 instead of
        // dividing by it.
        final int level = scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
        // Any nonzero plug type counts as plugged.
        final boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        return new ContentValuesProvider() {
            @Override
            public MonitorScheduler.Trigger getTrigger() {
                return level <= LOW_LEVEL ? MonitorScheduler.Trigger.BATTERY_LOW : MonitorScheduler.Trigger.BATTERY_OKAY;
            }

            @Override
            public ContentValues fillValues(ContentValues values) {
                values.put("BATTERY_LEVEL", level);
                values.put("BATTERY_PLUGGED", plugged);
                return values;
            }
        };
    }
}
