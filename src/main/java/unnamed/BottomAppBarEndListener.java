/*
 * Animator listener that moves a bottom app bar's action menu view to a target offset once an
 * animation ends. It does this by asking MaterialAccess.call to invoke the bar's
 * translateActionMenuView with the menu view, the offset and the visibility flag. A cancelled
 * animation skips that final move.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public class BottomAppBarEndListener extends AnimatorListenerAdapter {
    public final boolean animateVisible;
    public final BottomAppBar bottomAppBar;
    public final ActionMenuView menuView;
    public final int targetOffset;

    /**
     * Set by onAnimationCancel. Android calls onAnimationEnd after a cancel as well, so this flag
     * is the only thing that stops the translation in that case.
     */
    public boolean cancelled;

    public BottomAppBarEndListener(BottomAppBar bottomAppBar, ActionMenuView menuView, int targetOffset, boolean animateVisible) {
        this.bottomAppBar = bottomAppBar;
        this.menuView = menuView;
        this.targetOffset = targetOffset;
        this.animateVisible = animateVisible;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            MaterialAccess.call(bottomAppBar, BottomAppBar.class, "translateActionMenuView",
                    new Class<?>[]{ActionMenuView.class, int.class, boolean.class}, menuView, targetOffset, animateVisible);
        }
    }
}
