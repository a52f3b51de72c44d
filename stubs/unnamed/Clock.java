// Stand-in for Facebook SDK helpers (FacebookSdk.getApplicationContext, the SDK's clock; not served here).
package unnamed;

import android.content.Context;

public final class Clock {
    /** Whether the SDK may collect the advertising id: the user's personalized-ads choice. */
    public static boolean advertiserIdCollectionEnabled;

    public static void initialize(boolean advertiserIdCollection) {
        advertiserIdCollectionEnabled = advertiserIdCollection;
    }

    public static Context getApplicationContext() {
        return SdkContext.applicationContext;
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
