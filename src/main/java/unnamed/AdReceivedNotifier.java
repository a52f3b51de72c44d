/*
 * Runnable that hands one received ad to its owner's listener. The listener is read when the task
 * runs, and a null listener skips delivery.
 */
package unnamed;

import com.applovin.sdk.AppLovinAd;

public class AdReceivedNotifier implements Runnable {
    public final AppLovinAd ad;
    public final AdLoader owner;

    public AdReceivedNotifier(AdLoader owner, AppLovinAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public void run() {
        if (this.owner.listener != null) {
            this.owner.listener.adReceived(this.ad);
        }

    }
}
