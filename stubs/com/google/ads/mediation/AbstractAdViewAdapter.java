// Stand-in for the Google Mobile Ads SDK's AbstractAdViewAdapter (not served here), under the obfuscated names
// the app calls: zzb(adapter) is the adapter's rewarded-video interstitial, zza(adapter) its rewarded-video
// listener.
package com.google.ads.mediation;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

public abstract class AbstractAdViewAdapter {
    public InterstitialAd rewardedInterstitial;
    public MediationRewardedVideoAdListener rewardedListener;

    public static MediationRewardedVideoAdListener zza(AbstractAdViewAdapter adapter) {
        return adapter.rewardedListener;
    }

    public static InterstitialAd zzb(AbstractAdViewAdapter adapter) {
        return adapter.rewardedInterstitial;
    }
}
