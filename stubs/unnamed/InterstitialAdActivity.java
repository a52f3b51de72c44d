// Stand-in for the AppLovin SDK's interstitial ad activity (com.applovin.adview.AppLovinInterstitialActivity's
// implementation, not served here): shows the current ad's video with an overlay and a video button; a click
// through opens the ad's click URL, skipping shows the postitial, dismissing closes it.
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.applovin.impl.sdk.AppLovinAdBase;

public class InterstitialAdActivity extends Activity {
    public AppLovinAdBase currentAd;
    public SdkCore sdk;
    public SdkLogger logger;
    public View overlayView;
    public View videoButtonWebView;
    public boolean postitialWasDisplayed;
    public PointF lastClickLocation;

    public void clickThroughFromVideo(PointF location) {
        lastClickLocation = location;
        if (currentAd != null && currentAd.getVideoClickUri() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, currentAd.getVideoClickUri()));
        }
    }

    public void skipVideo() {
        postitialWasDisplayed = true;
    }

    public void dismiss() {
        finish();
    }

    public void toggleViewVisibility(final View view, final boolean fadeIn, long duration) {
        AlphaAnimation animation = new AlphaAnimation(fadeIn ? 0f : 1f, fadeIn ? 1f : 0f);
        animation.setDuration(duration);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(fadeIn ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
