// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents, obfuscated m as the app calls it):
// b(context) = newLogger, whose events go to its implementation a.
package com.facebook.appevents;

import android.content.Context;

public class m {
    public final AppEventsLoggerImpl a = new AppEventsLoggerImpl();

    public static m b(Context context) {
        if (context == null) {
            throw new IllegalStateException("The SDK has not been initialized");
        }
        return new m();
    }
}
