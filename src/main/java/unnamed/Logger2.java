/*
 * Error-level log under a fixed tag, with the exception attached.
 */
package unnamed;

import android.util.Log;

/** Logs the billing helper's errors. */
public class Logger2 {
    public static void log(String message, Exception error) {
        Log.e("BillingHelper", message, error);
    }
}
