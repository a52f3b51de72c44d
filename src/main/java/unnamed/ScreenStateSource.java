/*
 * Holds the last known screen-on and screen-locked flags, with a lazily created shared instance.
 * It writes the flags into ContentValues under the ScreenField names and maps the screen-on flag
 * to a scheduler trigger.
 */
package unnamed;

import android.content.ContentValues;

import androidx.annotation.NonNull;

public class ScreenStateSource implements ContentValuesProvider {
    public static ScreenStateSource instance = null;

    /**
     * Null until set; fillValues writes a null flag as it is, and a null screenOn gives the EMPTY
     * trigger.
     */
    public Boolean screenOn;
    public Boolean screenLocked;

    public static ScreenStateSource getInstance() {
        if (instance == null) {
            instance = new ScreenStateSource();
        }
        return instance;
    }

    public void setScreenOn(final boolean screenOn) {
        // Writes to both this object and the shared instance, so callers of getInstance see the
        // value even when the setter is called on another instance.
        this.screenOn = screenOn;
        getInstance().screenOn = screenOn;
    }

    @NonNull
    @Override
    public ContentValues fillValues(@NonNull final ContentValues contentValues) {
        for (final ScreenField screenField : ScreenField.values()) {
            final Boolean value = screenField == ScreenField.SCREEN_ON
                    ? screenOn
                    : screenField == ScreenField.SCREEN_LOCKED ? screenLocked : null;
            Utils.putValue(contentValues, screenField.getName(), value);
        }

        return contentValues;
    }

    @NonNull
    @Override
    public MonitorScheduler.Trigger getTrigger() {
        // Three outcomes: null gives EMPTY, true gives SCREEN_ON and false gives SCREEN_OFF.
        return screenOn == null
                ? MonitorScheduler.Trigger.EMPTY
                : screenOn ? MonitorScheduler.Trigger.SCREEN_ON
                : MonitorScheduler.Trigger.SCREEN_OFF;
    }

    public enum ScreenField implements SensorType {
        SCREEN_ON(3000000, Boolean.class),
        SCREEN_LOCKED(3007000, Boolean.class);

        public final int version;
        public final Class<?> type;

        private ScreenField(final int version, final Class<?> type) {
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
        public Class<?> getType() {
            return type;
        }
    }
}
