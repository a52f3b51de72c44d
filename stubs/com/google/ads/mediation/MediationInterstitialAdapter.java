// Stand-in for the Google Mobile Ads SDK's legacy MediationInterstitialAdapter (not served here): an adapter
// that loads interstitials from another network, with its extras and server parameters types.
package com.google.ads.mediation;

/**
 * No methods are declared here, unlike the SDK's requestInterstitialAd and showInterstitial.
 */
public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {
}
