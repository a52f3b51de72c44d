// Stand-in for the AppLovin SDK's MaxAd (not served here): a MAX ad of an ad unit.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
