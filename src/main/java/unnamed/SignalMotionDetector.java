/*
 * Supplies significant-motion values as ContentValues, keyed by the nested enum's names. It gives
 * an occurrence flag fixed at false and a detection duration that is set from outside.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;

/**
 * Implements both the values provider and the duration receiver, so the stored duration flows from
 * setDetectDuration into fillValues.
 */
public class SignalMotionDetector implements ContentValuesProvider, DetectDurationReceiver {

    public long                                     detectDuration;
    public static SignalMotionDetector              instance;

    @NonNull
    @Override
    public MonitorScheduler.Trigger getTrigger() {
        return MonitorScheduler.Trigger.EMPTY;
    }

    @NonNull
    @Override
    public ContentValues fillValues(@NonNull ContentValues contentValues) {
        // Passes each ConfigKey's name and value, in declaration order, to Utils.putValue and
        // returns the same ContentValues it received; for example, a duration of 1500 gives
        // SIG_MOTION_OCC=false and SIG_MOTION_DETECT_DUR=1500.
        for (ConfigKey item : ConfigKey.values()) {
            Object property = null;
            switch (item) {
                case SIG_MOTION_OCC:
                    property = false;
                    break;
                case SIG_MOTION_DETECT_DUR:
                    // The duration is autoboxed to Long, matching the key's declared type.
                    property = detectDuration;
                    break;
            }
            Utils.putValue(contentValues, item.getName(), property);
        }
        return contentValues;
    }

    @Override
    public void setDetectDuration(long detectDuration) {
        this.detectDuration = detectDuration;
    }

    public enum ConfigKey implements SensorType {
        SIG_MOTION_OCC(3000000, Boolean.class),
        SIG_MOTION_DETECT_DUR(3000000, Long.class);

        public final Class type;
        public final int version;

        ConfigKey(int startVersion, Class type) {
            this.type = type;
            this.version = startVersion;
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
