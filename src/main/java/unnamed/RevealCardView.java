/*
 * A Material card that can show a circular reveal, handing reveal geometry, scrim color, overlay
 * drawable and the reveal cache to a CircularRevealHelper. The helper gets this view as its
 * delegate. It calls back through actualDraw and actualIsOpaque to reach the card's own drawing
 * and opacity by way of the superclass. Reveal state crosses the boundary as RevealState, copied
 * from the helper's RevealInfo on read.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

public class RevealCardView extends MaterialCardView implements RevealWidget, CircularRevealHelper.Delegate {
    private final CircularRevealHelper helper = new CircularRevealHelper(this);

    @Override
    public void prepareRevealCache() {
        helper.buildCircularRevealCache();
    }

    @Override
    public void releaseRevealCache() {
        helper.destroyCircularRevealCache();
    }

    @Override
    public boolean isOpaque() {
        return super.isOpaque();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    @Nullable
    public RevealWidget.RevealState getRevealInfo() {
        CircularRevealWidget.RevealInfo info = helper.getRevealInfo();
        // A null from the helper stays null; otherwise its centre x, centre y and radius are
        // copied into a new RevealState.
        return info == null ? null : new RevealWidget.RevealState(info.centerX, info.centerY, info.radius);
    }

    @Override
    public int getCircularRevealScrimColor() {
        return helper.getCircularRevealScrimColor();
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        return helper.getCircularRevealOverlayDrawable();
    }



    @Override
    public void setRevealInfo(@Nullable RevealWidget.RevealState revealInfo) {
        helper.setRevealInfo(revealInfo);
    }

    public RevealCardView(Context context) {
        // Passes no attribute set and 0 as the default style attribute.
        super(context, null, 0);
    }

    /**
     * Entry point for the helper to draw the card itself; it goes straight to the superclass draw.
     */
    @Override
    public void actualDraw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        helper.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        helper.setCircularRevealScrimColor(color);
    }
}
