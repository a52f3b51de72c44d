/*
 * For each type from getSensorTypes, fillValues asks the subclass for its value and puts it under
 * the type's name. getTrigger always returns EMPTY.
 */
package unnamed;

import android.content.ContentValues;

/**
 * A sensor's last value and accuracy, written as one column per sensor type.
 */
public abstract class SensorFactoryBase implements ContentValuesProvider {
    public Float value;
    public Float accuracy;

    public abstract Object resolveValue(SensorType type);

    public abstract SensorType[] getSensorTypes();

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        for (SensorType type : getSensorTypes()) {
            // Also called for a null value, which Utils.putValue receives as is.
            Utils.putValue(values, type.getName(), resolveValue(type));
        }
        return values;
    }
}
