package unnamed;

import com.google.ads.mediation.MediationInterstitialAdapter;

/**
 * Callback for a failed interstitial ad request.
 */
@Deprecated
public interface MediationInterstitialListener {

  void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> mediationAdapter, AdRequestError errorCode);
}
