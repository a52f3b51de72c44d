// Stand-in for the Appodeal ads SDK (com.appodeal.ads.Appodeal), which no registry here serves. No network:
// initialize() caches one ad of each requested type (INTERSTITIAL 3, REWARDED_VIDEO 128), reported loaded on the
// main thread; show() answers whether the ad appeared and reports, in the SDK's order, shown, (finished with the
// reward,) closed, after which the next ad is cached again. The reward is the placement's, set up in Appodeal's
// dashboard; here every placement grants REWARD_AMOUNT of REWARD_CURRENCY.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int REWARDED_VIDEO = 128;
    public static final double REWARD_AMOUNT = 10;
    public static final String REWARD_CURRENCY = "minutes";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> disabledNetworks = new HashSet<>();
    private static InterstitialCallbacks interstitialCallbacks;
    private static RewardedVideoCallbacks rewardedVideoCallbacks;
    private static int initializedTypes;
    private static int loadedTypes;
    private static boolean locationPermissionCheck = true;
    private static boolean muteVideosIfCallsMuted;

    /**
     * appKey and consent go unused; Appodeal sends the key with its ad requests and applies
     * consent to data collection.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        initializedTypes |= adTypes;
        cache(adTypes & (INTERSTITIAL | REWARDED_VIDEO));
    }

    private static void cache(int adTypes) {
        handler.post(() -> {
            loadedTypes |= adTypes;
            if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
                // Loading always succeeds, so the failed-to-load callbacks are never called, as
                // they can be in Appodeal.
                interstitialCallbacks.onInterstitialLoaded(false);
            }
            if ((adTypes & REWARDED_VIDEO) != 0 && rewardedVideoCallbacks != null) {
                rewardedVideoCallbacks.onRewardedVideoLoaded(false);
            }
        });
    }

    public static boolean isLoaded(int adTypes) {
        return (loadedTypes & adTypes) == adTypes;
    }

    public static boolean show(Activity activity, int adTypes, String placement) {
        if (!isLoaded(adTypes)) {
            return false;
        }
        loadedTypes &= ~adTypes;
        handler.post(() -> {
            if (adTypes == REWARDED_VIDEO) {
                if (rewardedVideoCallbacks != null) {
                    rewardedVideoCallbacks.onRewardedVideoShown();
                    rewardedVideoCallbacks.onRewardedVideoFinished(REWARD_AMOUNT, REWARD_CURRENCY);
                    rewardedVideoCallbacks.onRewardedVideoClosed(true);
                }
            } else if (interstitialCallbacks != null) {
                interstitialCallbacks.onInterstitialShown();
                interstitialCallbacks.onInterstitialClosed();
            }
            cache(adTypes);
        });
        return true;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setRewardedVideoCallbacks(RewardedVideoCallbacks callbacks) {
        rewardedVideoCallbacks = callbacks;
    }

    public static void disableLocationPermissionCheck() {
        locationPermissionCheck = false;
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
        muteVideosIfCallsMuted = mute;
    }

    public static void disableNetwork(Context context, String network) {
        // Only recorded; nothing here reads the set, whereas Appodeal stops requesting ads from
        // that network.
        disabledNetworks.add(network);
    }
}
