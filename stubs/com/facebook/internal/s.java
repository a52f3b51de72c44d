// Stand-in for the Facebook SDK's FetchedAppSettingsManager (com.facebook.internal, obfuscated s as the app calls
// it): a(appId, forceRequery) = queryAppSettings, the app's settings as last fetched into the SDK's settings store
// (com.facebook.internal.preferences.APP_SETTINGS, key com.facebook.internal.APP_SETTINGS.{appId}); null when none
// were fetched. There is no settings server here, so forceRequery reads the store too.
package com.facebook.internal;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SdkContext;

public final class s {
    public static r a(String appId, boolean forceRequery) {
        String json = SdkContext.applicationContext
                .getSharedPreferences("com.facebook.internal.preferences.APP_SETTINGS", Context.MODE_PRIVATE)
                .getString("com.facebook.internal.APP_SETTINGS." + appId, null);
        try {
            return json == null ? null : new r(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
