// Stand-in for the AppLovin SDK's video button (not served here): the button over an ad video, whose listener
// skips the video, closes the ad or clicks through.
package unnamed;

import android.content.Context;

public class VideoButton extends ClickableView {
    public interface Listener {
        void onSkipVideo(ClickableView view);

        void onCloseAd(ClickableView view);

        void onClickThroughVideo(ClickableView view);
    }

    public VideoButton(Context context) {
        super(context);
    }
}
