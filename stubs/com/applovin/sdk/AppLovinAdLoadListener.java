// Stand-in for the AppLovin SDK's AppLovinAdLoadListener (not served here): told when an ad loads or fails to.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
