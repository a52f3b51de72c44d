/*
 * Record measurement that takes a battery reading and keeps only its plugged flag. It reports that
 * flag as a POWER_CONNECTED or POWER_DISCONNECTED trigger.
 */
package unnamed;

import android.content.ContentValues;

/**
 * Whether the device is on power, read like the battery level.
 */
public class PowerOnOffMeasurement extends RecordMeasurement {
    public PowerOnOffMeasurement() {
        super(MeasurementType.POWER_ON_OFF);
    }

    @Override
    public ContentValuesProvider measure() {
        final ContentValuesProvider battery = new BatteryMeasurement().measure();
        // No battery record means no power record, and null tells the base measurement that
        // nothing was read.
        if (battery == null) {
            return null;
        }
        // The flag is read once here, so the returned provider keeps the state from measure time.
        final boolean plugged = battery.fillValues(new ContentValues()).getAsBoolean("BATTERY_PLUGGED");
        return new ContentValuesProvider() {
            @Override
            public MonitorScheduler.Trigger getTrigger() {
                return plugged ? MonitorScheduler.Trigger.POWER_CONNECTED : MonitorScheduler.Trigger.POWER_DISCONNECTED;
            }

            @Override
            public ContentValues fillValues(ContentValues values) {
                values.put("BATTERY_PLUGGED", plugged);
                return values;
            }
        };
    }
}
