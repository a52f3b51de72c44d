// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads, the pre-20 API). No network: a load
// completes at once on the main thread (onAdLoaded); show() opens the ad (onAdOpened) and, as the user closes it,
// reports onAdClosed; a shown ad must be loaded again, as with the SDK. getAdMetadata: the loaded ad's metadata
// (rewarded ads), empty until an ad sets it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;
    private final Bundle adMetadata = new Bundle();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        // Every load succeeds, while the SDK can fail a load and report it through the listener's
        // onAdFailedToLoad.
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(() -> {
            if (listener != null) {
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }

    public Bundle getAdMetadata() {
        return adMetadata;
    }
}
