/*
 * Reports whether the theme's materialCalendarStyle sets android:windowFullscreen, defaulting to
 * false when unset. resolveOrThrow throws when the theme does not define that style.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.R;
import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.resources.MaterialAttributes;

public final class MaterialDatePicker<S> extends DialogFragment {

    public static boolean isFullscreen(@NonNull Context context) {
        TypedArray style = context.obtainStyledAttributes(
                MaterialAttributes.resolveOrThrow(context, R.attr.materialCalendarStyle, MaterialCalendar.class.getCanonicalName()),
                new int[]{android.R.attr.windowFullscreen});
        boolean isFullscreen = style.getBoolean(0, false);
        // The flag is read before recycle, because a recycled TypedArray must not be used again.
        style.recycle();
        return isFullscreen;
    }
}
