// Stand-in for the AppLovin SDK's logger (com.applovin.impl.sdk.r, not served here): writes to the Android log.
package unnamed;

import android.util.Log;

public class SdkLogger {
    public void debug(String tag, String message) {
        Log.d("AppLovinSdk", "[" + tag + "] " + message);
    }

    public void verbose(String tag, String message) {
        Log.v("AppLovinSdk", "[" + tag + "] " + message);
    }

    public void log(String tag, String message) {
        Log.i("AppLovinSdk", "[" + tag + "] " + message);
    }

    public void log(String tag, Boolean error, String message, Throwable throwable) {
        if (Boolean.TRUE.equals(error)) {
            Log.e("AppLovinSdk", "[" + tag + "] " + message, throwable);
        } else {
            Log.w("AppLovinSdk", "[" + tag + "] " + message, throwable);
        }
    }
}
