package unnamed;

import android.view.View;

import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

/**
 * Applies window insets to a view, given the view's initial padding.
 */
public interface WindowInsetsListener {

    /**
     * Receives the view's padding recorded before insets, together with the insets to apply.
     */
    WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets, ViewUtils.RelativePadding initialPadding);
}
