// Stand-in for the AppLovin SDK's MaxFullscreenAdImpl (not served here): a full-screen MAX ad.
package com.applovin.impl.mediation.ads;

public class MaxFullscreenAdImpl {
}
