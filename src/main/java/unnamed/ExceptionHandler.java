package unnamed;

import android.util.Log;

public final class ExceptionHandler {

    /** Logs a throwable that the caller goes on without. */
    public static void handle(Throwable throwable) {
        Log.e("ExceptionHandler", throwable.toString(), throwable);
    }
}
