// Stand-in for the AppLovin SDK's MaxAdListener (com.applovin:applovin-sdk, not served here): the listener of
// a MAX ad's events: loaded, shown (displayed, hidden), clicked, and failures to load or show.
package com.applovin.mediation;

public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, int errorCode);

    void onAdDisplayFailed(MaxAd ad, int errorCode);
}
