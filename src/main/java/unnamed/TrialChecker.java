package unnamed;

import android.content.Context;

/**
 * Holds the application context that the permission checks read, and the nanosecond clock.
 */
public class TrialChecker {
    public static Context appContext;

    public static long elapsedNanos() {
        return System.nanoTime();
    }
}
