// Stand-in for Facebook SDK helpers (FacebookSdk.getApplicationContext, the SDK's clock; not served here).
package unnamed;

import android.content.Context;

public final class Clock {
    public static Context getApplicationContext() {
        return SdkContext.applicationContext;
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
