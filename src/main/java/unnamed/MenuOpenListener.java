/*
 * Registered as a pre-draw listener on menuLayout, it runs at the first draw after layout, when
 * the arc items have their final positions. It removes itself so the animation runs only once,
 * makes the controls visible, and builds one animator per arcLayout child, all played together.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs once before the opened menu is drawn: shows the controls again and moves each arc item out
 * of the menu button to its place, spinning it, over 400 ms. centerX and centerY are the menu
 * button's position when the menu was opened.
 */
public class MenuOpenListener implements ViewTreeObserver.OnPreDrawListener {

    public final ScreenStreamService service;
    public final int centerX;
    public final int centerY;

    public MenuOpenListener(ScreenStreamService service, int centerX, int centerY) {
        this.service = service;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public boolean onPreDraw() {
        // Removing the listener first keeps later draws from restarting the animation; returning
        // true lets this draw go ahead.
        service.menuLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        service.controlsView.setVisibility(View.VISIBLE);
        List<Animator> animList = new ArrayList<>();

        for (int i = 0; i < service.arcLayout.getChildCount(); i++) {
            View child = service.arcLayout.getChildAt(i);
            // The gap between the menu button and the item's laid-out place. Translation starts at
            // this gap and ends at 0, so each item starts on the button and moves to its place.
            // For example, an item at x 300 with the button at x 100 starts at translationX -200.
            float deviationX = service.menuButton.getX() - child.getX();
            float deviationY = service.menuButton.getY() - child.getY();
            // Rotating from 0 to 720 degrees gives each item two full turns while it moves.
            animList.add(ObjectAnimator.ofPropertyValuesHolder(child,
                    PropertyValuesHolder.ofFloat("rotation", 0.0f, 720.0f),
                    PropertyValuesHolder.ofFloat("translationX", deviationX, 0.0f),
                    PropertyValuesHolder.ofFloat("translationY", deviationY, 0.0f)));
        }
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(400L);
        // The overshoot carries each item a little past its place before it settles.
        animSet.setInterpolator(new OvershootInterpolator());
        animSet.playTogether(animList);
        animSet.start();
        return true;
    }
}
