package unnamed;

import android.os.Build;

public final class ErrorReporter {

    /** Whether android.system.Os (setenv, unsetenv) is there: Android 5.0 and later. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
