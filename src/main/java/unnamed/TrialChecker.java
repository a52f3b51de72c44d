package unnamed;

import android.content.Context;

/**
 * Holds the application context that the permission checks read.
 */
public class TrialChecker {
    public static Context appContext;
}
