// Stand-in for the Facebook SDK's Validate (com.facebook.internal, obfuscated m0 as the app calls it): b() =
// sdkInitialized(), which throws until the SDK has its application context.
package com.facebook.internal;

import unnamed.SdkContext;

public final class m0 {
    public static void b() {
        if (SdkContext.applicationContext == null) {
            // The SDK throws FacebookSdkNotInitializedException, not IllegalStateException.
            throw new IllegalStateException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
