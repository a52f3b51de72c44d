// Stand-in for Google Mobile Ads' RewardedVideoAd (play-services-ads, the pre-20 API). No network: a load
// completes at once on the main thread; show() plays the video to its end and reports, in the SDK's order,
// opened, started, completed, the reward, closed. The reward is the one an ad unit is set up with in the
// AdMob console; here every ad unit grants REWARD_AMOUNT of REWARD_TYPE.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    public static final String REWARD_TYPE = "minutes";
    public static final int REWARD_AMOUNT = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        // The ad unit id and request are ignored and every load succeeds, so
        // onRewardedVideoAdFailedToLoad is never called, unlike the SDK.
        handler.post(() -> {
            loaded = true;
            if (listener != null) {
                listener.onRewardedVideoAdLoaded();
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
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
            listener.onRewardedVideoCompleted();
            listener.onRewarded(new RewardItem() {
                public String getType() {
                    return REWARD_TYPE;
                }

                public int getAmount() {
                    return REWARD_AMOUNT;
                }
            });
            listener.onRewardedVideoAdClosed();
        });
    }
}
