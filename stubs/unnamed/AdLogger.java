// Stand-in for the AppLovin SDK's static logger (not served here): writes errors to the Android log.
package unnamed;

import android.util.Log;

public final class AdLogger {
    public static void error(String tag, String message, Throwable throwable) {
        Log.e("AppLovinSdk", "[" + tag + "] " + message, throwable);
    }
}
