/*
 * AdMob listener for the splash interstitial. Opening and closing both stamp
 * AdManager.lastAdShownTime. Closing then restarts StartupSplashActivity with continueParam set to
 * true.
 */
package unnamed;

import android.content.Intent;

import com.cyledex.screenstream.StartupSplashActivity;
import com.google.android.gms.ads.AdListener;

/** The AdMob splash interstitial: when it closes, the app goes on to the main screen, as after the Appodeal one. */
public class SplashAdListener extends AdListener {
    @Override
    public void onAdOpened() {
        AdManager.lastAdShownTime = System.currentTimeMillis();
    }

    @Override
    public void onAdClosed() {
        // Stamped again on close, so intervals are measured from when the ad was dismissed, not
        // only from when it opened.
        AdManager.lastAdShownTime = System.currentTimeMillis();
        Intent nextIntent = new Intent(AdManager.currentActivity, StartupSplashActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the activities already in the task, so Back
        // cannot return to the ad's host screen.
        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        nextIntent.putExtra(StartupSplashActivity.continueParam, true);
        AdManager.currentActivity.startActivity(nextIntent);
    }
}
