// Stand-in for the AppLovin SDK's AppLovinAdBase (not served here): an ad described by the ad server's JSON
// object (video_clickable, video_click_url and nested objects such as video_button_properties).
package com.applovin.impl.sdk;

import android.net.Uri;

import com.applovin.sdk.AppLovinAd;

import org.json.JSONObject;

import unnamed.SdkCore;

public class AppLovinAdBase implements AppLovinAd {
    public final JSONObject adObject;
    public final SdkCore sdk;

    public AppLovinAdBase(JSONObject adObject, SdkCore sdk) {
        this.adObject = adObject;
        this.sdk = sdk;
    }

    public boolean isVideoClickable() {
        return adObject.optBoolean("video_clickable", false);
    }

    public Uri getVideoClickUri() {
        String url = adObject.optString("video_click_url", "");
        return url.isEmpty() ? null : Uri.parse(url);
    }

    public JSONObject getJsonObjectFromAdObject(String key, JSONObject fallback) {
        JSONObject value = adObject.optJSONObject(key);
        return value != null ? value : fallback;
    }
}
