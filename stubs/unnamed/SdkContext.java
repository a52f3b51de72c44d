// Stand-in for the Facebook SDK's FacebookSdk.getApplicationContext() (not served here): the application context
// the SDK was initialized with (sdkInitialize sets it).
package unnamed;

import android.content.Context;

public final class SdkContext {
    /**
     * Stays null until something sets it, whereas FacebookSdk.getApplicationContext() throws when
     * the SDK has not been initialized.
     */
    public static volatile Context applicationContext;
}
