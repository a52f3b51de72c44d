/*
 * Writes a column for each StandbyBucketField, keyed by the constant's name, and gives no trigger.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * Stores the app standby bucket as a single column value.
 */
public class StandbyBucketProvider implements ContentValuesProvider, Serializable {
    public StandbyBucketProvider() {
    }

    public int bucket;

    @Override
    @Nullable
    public MonitorScheduler.Trigger getTrigger() {
        return null;
    }

    @Override
    @Nullable
    public ContentValues fillValues(ContentValues values) {

        // Every enum field gets a value: APP_STANDBY_BUCKET gets bucket and any other field gets
        // null. With the single constant, this writes one column, "APP_STANDBY_BUCKET".
        for (SensorType field : StandbyBucketField.values()) {
            Utils.putValue(values, field.getName(), (field == StandbyBucketField.APP_STANDBY_BUCKET) ? Integer.valueOf(bucket) : null);
        }

        return values;
    }

    public enum StandbyBucketField implements SensorType {
        /**
         * The number is kept as version and returned by getVersion; the column holds an Integer.
         */
        APP_STANDBY_BUCKET(3036000, Integer.class);

        public final Class type;
        public final int version;

        StandbyBucketField(int val, Class type) {
            this.type = type;
            this.version = val;
        }

        @Override
        public int getVersion() {
            return this.version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }
    }

}
