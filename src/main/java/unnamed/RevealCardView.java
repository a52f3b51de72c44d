package unnamed;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import com.google.android.material.card.MaterialCardView;

/**
 * Material card taking part in circular reveal through RevealWidget. isOpaque and draw pass
 * straight through to MaterialCardView unchanged.
 */
public class RevealCardView extends MaterialCardView implements RevealWidget {
    @Override
    public void prepareRevealCache() {
        throw null;
    }

    @Override
    public void releaseRevealCache() {
        throw null;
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
        throw null;
    }

    @Override
    public int getCircularRevealScrimColor() {
        throw null;
    }

    @Nullable
    public Drawable getCircularRevealOverlayDrawable() {
        throw null;
    }



    @Override
    public void setRevealInfo(@Nullable RevealWidget.RevealState revealInfo) {
        throw null;
    }

    protected RevealCardView() {
        super(null, null, 0);
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        throw null;
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        throw null;
    }
}
