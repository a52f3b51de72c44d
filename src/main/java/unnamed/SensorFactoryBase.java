package unnamed;

import android.content.ContentValues;

/**
 * A sensor's last value and accuracy, written as one column per sensor type.
 */
public abstract class SensorFactoryBase {
    public Float value;
    public Float accuracy;

    public abstract Object resolveValue(SensorType type);

    public abstract SensorType[] getSensorTypes();

    public ContentValues fillValues(ContentValues values) {
        for (SensorType type : getSensorTypes()) {
            Utils.putValue(values, type.getName(), resolveValue(type));
        }
        return values;
    }
}
