/*
 * fillValues returns a ContentValues, so callers can use its result directly.
 */
package unnamed;

import android.content.ContentValues;

/**
 * A record that writes its columns into ContentValues and reports the trigger it stands for.
 */
public interface ContentValuesProvider {
    MonitorScheduler.Trigger getTrigger();

    ContentValues fillValues(ContentValues values);
}
