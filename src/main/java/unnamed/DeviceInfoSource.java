/*
 * Wraps the private "measurement" SharedPreferences, which other classes also read and write, and
 * keeps the first-run time there.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The measurement part's preferences; the time it first ran is its timestamp.
 */
public class DeviceInfoSource {
    public static final class Holder {
        public static final DeviceInfoSource INSTANCE = new DeviceInfoSource();
    }

    public SharedPreferences getPreferences() {
        return AppContext.context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
    }

    public long getTimestamp() {
        SharedPreferences preferences = getPreferences();
        long timestamp = preferences.getLong("first_run", 0L);
        // Zero stands for "never stored": the first call saves the current time, and every later
        // call returns that same value.
        if (timestamp == 0L) {
            timestamp = System.currentTimeMillis();
            preferences.edit().putLong("first_run", timestamp).apply();
        }
        return timestamp;
    }
}
