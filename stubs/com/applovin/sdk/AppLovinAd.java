// Stand-in for the AppLovin SDK's AppLovinAd (not served here): a loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}
