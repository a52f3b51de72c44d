/*
 * Animator listener that, when an animation ends, tells the given bar it has been hidden and
 * passes along the state value fixed at construction.
 */
package com.google.android.material.snackbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.snackbar.BaseTransientBottomBar;

public class SnackbarAnimatorListener extends AnimatorListenerAdapter {
    public final BaseTransientBottomBar snackbar;
    public final int targetState;

    public SnackbarAnimatorListener(BaseTransientBottomBar snackbar, int targetState) {
        this.snackbar = snackbar;
        this.targetState = targetState;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Runs on a normal end and also after a cancel, because a cancelled Animator still reports
        // its end.
        snackbar.onViewHidden(targetState);
    }
}
