/*
 * Interface for a view's circular-reveal state: preparing and releasing the cache, the reveal
 * circle, the scrim colour and the overlay drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.material.circularreveal.CircularRevealWidget;

/** A view taking part in a circular reveal (Material's CircularRevealWidget under other method names). */
public interface RevealWidget {
    void prepareRevealCache();

    void releaseRevealCache();

    RevealState getRevealInfo();

    void setRevealInfo(RevealState revealInfo);

    int getCircularRevealScrimColor();

    void setCircularRevealScrimColor(int color);

    Drawable getCircularRevealOverlayDrawable();

    void setCircularRevealOverlayDrawable(Drawable drawable);

    /** The reveal circle: centre and radius. */
    class RevealState extends CircularRevealWidget.RevealInfo {
        /**
         * Only forwards the centre and radius to Material's RevealInfo, so a RevealState can be
         * passed anywhere a RevealInfo is expected.
         */
        public RevealState(float centerX, float centerY, float radius) {
            super(centerX, centerY, radius);
        }
    }
}
