/*
 * Animatable property that fades all direct children of a ViewGroup together, keeping the last
 * value in a view tag because the group itself stores no children alpha.
 */
package unnamed;

import android.util.Property;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

	public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

	public ChildrenAlphaProperty(String name) {
		super(Float.class, name);
	}

	@NonNull
	@Override
	public Float get(@NonNull ViewGroup object) {
		Float alphaValue = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
		// No tag means nothing was set yet, so the children count as fully opaque.
		if (alphaValue == null) {
			alphaValue = 1f;
		}
		return alphaValue;
	}

	@Override
	public void set(@NonNull ViewGroup object, @NonNull Float value) {
		object.setTag(R.id.mtrl_internal_children_alpha_tag, value);
		// Only children present now change; views added later keep their own alpha.
		int childCount = object.getChildCount();
		for (int i = 0; i < childCount; i++) {
			object.getChildAt(i).setAlpha(value);
		}
	}
}
