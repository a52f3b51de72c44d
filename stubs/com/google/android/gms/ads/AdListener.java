// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, the pre-20 API), which no registry
// here serves: the events of an interstitial ad.
package com.google.android.gms.ads;

/**
 * There are no failed-load, click or left-application events, unlike the SDK's AdListener.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
