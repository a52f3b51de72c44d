/*
 * Handles a tap on an interstitial's video. When the current ad has clickable video and a click
 * URI, the tap clicks through. Otherwise it may toggle the overlay and logs the ad's video button
 * properties. When tap-to-fade is on and no postitial has been shown, it also fades the video
 * button web view in or out.
 */
package unnamed;

import android.graphics.PointF;
import android.view.View;

import com.applovin.impl.adview.AppLovinTouchToClickListener;
import com.applovin.impl.sdk.AppLovinAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoClickListener implements AppLovinTouchToClickListener.OnClickListener {
    public final InterstitialAdActivity activity;

    public VideoClickListener(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view, PointF pointF) {
        // Both conditions are required, so a clickable video with no click URI falls through to
        // the toggle branch.
        if (activity.currentAd.isVideoClickable() && activity.currentAd.getVideoClickUri() != null) {
            activity.sdk.logger.debug("InterActivity", "Clicking through video...");
            activity.clickThroughFromVideo(pointF);
        } else {
            // Overlay toggling depends on this SDK setting and runs before the button properties
            // are read.
            if (activity.sdk.getSetting(SdkSettings.TOGGLE_OVERLAY_ON_CLICK).booleanValue()) {
                // A gone overlay is left alone. An INVISIBLE overlay fades in over 750 ms, and a
                // visible one fades out.
                if (activity.overlayView != null && activity.overlayView.getVisibility() != View.GONE) {
                    boolean fadeIn = activity.overlayView.getVisibility() == View.INVISIBLE;
                    activity.toggleViewVisibility(activity.overlayView, fadeIn, 750);
                }
            }
            AppLovinAdBase currentAd = activity.currentAd;
            SdkCore sdk = currentAd.sdk;
            // The properties object may be null, and the log line then shows the text null, since
            // StringBuilder appends a null String that way.
            JSONObject json = currentAd.getJsonObjectFromAdObject("video_button_properties", null);
            String tag = "VideoButtonProperties";
            SdkLogger logger = sdk.logger;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Updating video button properties with JSON = ");
            String jsonText = null;
            if (json != null) {
                try {
                    // Pretty-prints with an indent of four spaces and falls back to the compact
                    // form if that throws JSONException.
                    jsonText = json.toString(4);
                } catch (JSONException unused) {
                    jsonText = json.toString();
                }
            }
            stringBuilder.append(jsonText);
            logger.verbose(tag, stringBuilder.toString());
            JsonHelper.getInt(json, "width", 64, sdk);
            JsonHelper.getInt(json, "height", 7, sdk);
            JsonHelper.getInt(json, "margin", 20, sdk);
            JsonHelper.getInt(json, "gravity", 85, sdk);
            boolean tapToFade = JsonHelper.getBoolean(json, "tap_to_fade", false, sdk);
            // 500 is the fallback passed for the fade duration used below.
            long fadeDuration = JsonHelper.getInt(json, "tap_to_fade_duration_milliseconds", 500, sdk);
            JsonHelper.getInt(json, "fade_in_duration_milliseconds", 500, sdk);
            JsonHelper.getInt(json, "fade_out_duration_milliseconds", 500, sdk);
            JsonHelper.getFloat(json, "fade_in_delay_seconds", 1.0f, sdk);
            JsonHelper.getFloat(json, "fade_out_delay_seconds", 6.0f, sdk);
            // The button fades in when it is INVISIBLE and fades out otherwise. For example, a
            // VISIBLE button with the 500 ms fallback fades out over 500 ms.
            if (tapToFade && !activity.postitialWasDisplayed && activity.videoButtonWebView != null) {
                boolean fadeIn = activity.videoButtonWebView.getVisibility() == View.INVISIBLE;
                activity.toggleViewVisibility(activity.videoButtonWebView, fadeIn, fadeDuration);
            }
        }
    }
}
