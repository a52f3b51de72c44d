/*
 * Forwards the video button's callbacks to the interstitial ad activity: each one logs under the
 * "InterActivity" tag, then skips the video, dismisses the ad, or clicks through at the view's
 * last click location.
 */
package unnamed;

public class VideoButtonListener implements VideoButton.Listener {
    public final InterstitialAdActivity activity;

    public VideoButtonListener(InterstitialAdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkipVideo(ClickableView view) {
        this.activity.logger.log("InterActivity", "Skipping video from video button...");
        this.activity.skipVideo();
    }

    @Override
    public void onCloseAd(ClickableView view) {
        this.activity.logger.log("InterActivity", "Closing ad from video button...");
        this.activity.dismiss();
    }

    @Override
    public void onClickThroughVideo(ClickableView view) {
        this.activity.logger.log("InterActivity", "Clicking through from video button...");
        this.activity.clickThroughFromVideo(view.getAndClearLastClickLocation());
    }
}
