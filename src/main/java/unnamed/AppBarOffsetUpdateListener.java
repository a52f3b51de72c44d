/*
 * Forwards each frame of a ValueAnimator to an OffsetCallback as a float offset. The AppBarLayout
 * is only stored and is not read on the update path.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarOffsetUpdateListener
        implements ValueAnimator.AnimatorUpdateListener {
    public final OffsetCallback offsetCallback;
    public final AppBarLayout layout;

    public AppBarOffsetUpdateListener(AppBarLayout appBarLayout, OffsetCallback callback) {
        this.layout = appBarLayout;
        this.offsetCallback = callback;
    }

    @Override
    public void onAnimationUpdate(@NonNull ValueAnimator animator) {
        // The animator must produce Float values, because any other type fails this cast.
        this.offsetCallback.onOffset(((Float) animator.getAnimatedValue()).floatValue());
    }
}
