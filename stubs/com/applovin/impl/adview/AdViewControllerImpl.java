// Stand-in for the AppLovin SDK's AdViewControllerImpl (not served here), under the obfuscated name the app
// uses for its field: w, the ad view's load listener.
package com.applovin.impl.adview;

import com.applovin.sdk.AppLovinAdLoadListener;

public class AdViewControllerImpl {
    public AppLovinAdLoadListener w;
}
