/*
 * Gives the test application an ANDROID_ID before ScreenStreamApplication.onCreate runs, which is
 * why the put comes before the call to super.
 */
package com.cyledex.screenstream;

import android.provider.Settings;

/**
 * Robolectric uses this in place of the app's Application (by its name): a device always has an ANDROID_ID, the
 * emulated one has none until it is given one here.
 */
public class TestScreenStreamApplication extends ScreenStreamApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }
}
