/*
 * Drives a bottom sheet's shape morph from a ValueAnimator: on every frame it fetches the
 * behavior's MaterialShapeDrawable through MaterialAccess and sets its interpolation to the
 * animated value.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.shape.MaterialShapeDrawable;

public class BottomSheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	public final BottomSheetBehavior behavior;

	public BottomSheetAnimationListener(BottomSheetBehavior behavior) {
		this.behavior = behavior;
	}

	@Override
	public void onAnimationUpdate(@NonNull ValueAnimator animation) {
		// The animator must produce Float values, or this cast fails.
		final float value = (float) animation.getAnimatedValue();

		final MaterialShapeDrawable shapeDrawable = (MaterialShapeDrawable) MaterialAccess.get(behavior, BottomSheetBehavior.class, "materialShapeDrawable");
		// A behavior without a shape drawable simply skips the frame.
		if (shapeDrawable != null) {
			shapeDrawable.setInterpolation(value);
		}
	}
}
