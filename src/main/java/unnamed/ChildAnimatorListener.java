/*
 * One listener is attached to each arc-menu child's closing animation; when that animation ends,
 * it clears the translation and rotation the animation applied.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Puts one arc item back in its own place once it has flown into the menu button, so the next
 * opening starts from its laid-out position.
 */
public class ChildAnimatorListener extends AnimatorListenerAdapter {

    public final ScreenStreamService service;
    public final View child;

    public ChildAnimatorListener(ScreenStreamService service, View child) {
        this.service = service;
        this.child = child;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Translation and rotation return to zero together; leaving any one of them set would skew
        // the child's starting point next time.
        child.setTranslationX(0.0f);
        child.setTranslationY(0.0f);
        child.setRotation(0.0f);
    }
}
