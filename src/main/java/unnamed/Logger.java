/*
 * Static helpers that pass a message and a throwable to Android's log under one fixed tag, at
 * warning or error level.
 */
package unnamed;

import android.util.Log;

/** Logs the sign-in flow's warnings and errors. */
public class Logger {
    public static final String TAG = "AppAuth";

    public static void warn(String message, Throwable error) {
        Log.w(TAG, message, error);
    }

    public static void error(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
