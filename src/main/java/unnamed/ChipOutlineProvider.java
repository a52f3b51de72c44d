/*
 * Supplies a chip view's outline, which the framework uses for elevation shadows and clipping,
 * from the shape of the chip's drawable.
 */
package unnamed;

import android.annotation.TargetApi;
import android.graphics.Outline;
import android.os.Build;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.NonNull;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

public class ChipOutlineProvider extends ViewOutlineProvider {

    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void getOutline(View view, @NonNull Outline outline) {
        // The drawable is read on each outline query, so a drawable swapped in later is picked up
        // on the next outline update.
        ChipDrawable chipDrawable = (ChipDrawable) chip.getChipDrawable();
        if (chipDrawable != null) {
            chipDrawable.getOutline(outline);
        } else {
            // With no drawable, an alpha of zero makes the outline cast no visible shadow.
            outline.setAlpha(0F);
        }
    }
}
