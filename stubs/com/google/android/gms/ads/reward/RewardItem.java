// Stand-in for Google Mobile Ads (play-services-ads, the pre-20 API): the reward a rewarded video grants.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
