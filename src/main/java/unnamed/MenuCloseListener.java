/*
 * Hides the service's menuLayout when the closing animation it listens to ends; it reads the
 * layout from the service at that moment, not when the listener was made.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Ends the closing animation of the arc menu: the items are back on the menu button, so the menu
 * is hidden. centerX and centerY are the menu button's position when closing started.
 */
public class MenuCloseListener extends AnimatorListenerAdapter {

    public final ScreenStreamService service;
    public final int centerX;
    public final int centerY;

    public MenuCloseListener(ScreenStreamService service, int centerX, int centerY) {
        this.service = service;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // menuLayout may be null by the time the animation ends; then nothing happens.
        if (service.menuLayout != null) {
            // GONE rather than INVISIBLE, so the hidden menu takes up no layout space.
            service.menuLayout.setVisibility(View.GONE);
        }
    }
}
