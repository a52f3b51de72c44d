/*
 * Runnable that makes an ad dialog's close button visible, brings it to the front and fades it
 * from transparent to opaque. A button is created first when the dialog has none. The dialog's
 * closeButton, settings and logger fields are the shared state read and written here.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeInCloseButtonTask implements Runnable {

    public final AdDialog dialog;

    @Override
    public void run() {
        try {
            if (dialog.closeButton == null) {
                AdDialog.createCloseButton(dialog);
            }

            dialog.closeButton.setVisibility(View.VISIBLE);
            dialog.closeButton.bringToFront();
            AlphaAnimation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
            // The fade length is the CLOSE_BUTTON_FADE_IN_DURATION setting, unboxed to a long in
            // milliseconds as setDuration expects.
            fadeAnimation.setDuration(dialog.settings.getSetting(SdkKeys.CLOSE_BUTTON_FADE_IN_DURATION).longValue());

            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The close button only becomes clickable once it has fully faded in
                    dialog.closeButton.setClickable(true);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            dialog.closeButton.startAnimation(fadeAnimation);

        } catch (Throwable th) {
            // Any failure during setup or while starting the animation ends up here. It is logged,
            // and then createCloseButton runs again even if a button already exists.
            dialog.logger.log("ExpandedAdDialog", true, "Unable to fade in close button", th);
            AdDialog.createCloseButton(dialog);
        }
    }

    public FadeInCloseButtonTask(final AdDialog dialog) {
        this.dialog = dialog;
    }
}
