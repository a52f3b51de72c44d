// Stand-in for the Google Mobile Ads SDK's MediationRewardedVideoAdListener (not served here), under the
// obfuscated name the app calls: zzb(Bundle) passes the ad's metadata on.
package com.google.android.gms.ads.reward.mediation;

import android.os.Bundle;

public interface MediationRewardedVideoAdListener {
    void zzb(Bundle adMetadata);
}
