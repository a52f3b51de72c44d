/*
 * Supplies a single TIME value for storage: fillValues writes every TimeField name into the given
 * ContentValues, with time as a Long for TIME and null for any other field, and returns the same
 * object.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import java.sql.Time;

public class TimeRecord implements ContentValuesProvider {
    public long time;

    @Override
    @NonNull
    public ContentValues fillValues(@NonNull ContentValues contentValues) {
        for (SensorType field : TimeField.values()) {
            // With TIME as the only constant, exactly one entry is written, holding the current
            // value of time.
            Utils.putValue(contentValues, field.getName(), field == TimeField.TIME ? Long.valueOf(time) : null);
        }
        return contentValues;
    }

    @NonNull
    @Override
    public MonitorScheduler.Trigger getTrigger() {
        // Returns the EMPTY trigger, the same for every instance.
        return MonitorScheduler.Trigger.EMPTY;
    }

    public enum TimeField implements SensorType {
        /**
         * The declared column type is java.sql.Time, with version 3000000.
         */
        TIME(3000000, Time.class);

        public final Class type;
        public final int version;

        TimeField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public int getVersion() {
            return version;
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
