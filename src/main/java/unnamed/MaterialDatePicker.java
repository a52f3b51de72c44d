package unnamed;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.R$attr;

public final class MaterialDatePicker<S> extends DialogFragment {

    /**
     * Reads windowFullscreen from the resolved calendar style. Returns false when the attribute is
     * not set.
     */
    public static boolean isFullscreen(@NonNull Context context) {
        TypedArray style = context.obtainStyledAttributes(
                AppContext.resolveStyle(context, R$attr.materialCalendarStyle, CalendarStyle.class.getCanonicalName()),
                new int[]{android.R.attr.windowFullscreen});
        boolean isFullscreen = style.getBoolean(0, false);
        // The value is read before recycling, because a recycled TypedArray must not be used.
        style.recycle();
        return isFullscreen;
    }
}
