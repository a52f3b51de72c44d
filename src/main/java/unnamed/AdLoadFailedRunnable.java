/*
 * Runnable that reports a failed ad load, with a stored error code, to the ad view's listener. Any
 * exception the listener throws is logged rather than passed on.
 */
package unnamed;

import com.applovin.impl.adview.AdViewControllerImpl;

public class AdLoadFailedRunnable implements Runnable {
    public final AdViewControllerImpl adView;
    public final int errorCode;

    public AdLoadFailedRunnable(AdViewControllerImpl adView, int errorCode) {
        this.adView = adView;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        try {
            // When field w is null, no callback is made and nothing is logged.
            if (adView.w != null) {
                adView.w.failedToReceiveAd(errorCode);
            }
        } catch (Throwable th) {
            AdLogger.error("AppLovinAdView",
                    "Exception while running app load  callback",
                    th);
        }
    }
}
