/*
 * put stores each value under its column's name and returns this, so calls can be chained.
 * fillValues copies everything into the ContentValues the caller passes in and returns it.
 */
package unnamed;

import android.content.ContentValues;

/**
 * Values read from the device, each under its column; it carries no trigger.
 */
public class ReadingRecord implements ContentValuesProvider {
    public final ContentValues values = new ContentValues();

    public ReadingRecord put(SensorType column, Object value) {
        // Values are keyed by name, so putting the same column twice keeps only the later value.
        Utils.putValue(values, column.getName(), value);
        return this;
    }

    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @Override
    public ContentValues fillValues(ContentValues values) {
        values.putAll(this.values);
        return values;
    }
}
