/*
 * Thin wrappers over Glide's Util for bitmap size and dimension checks.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.util.Util;

public final class BitmapUtils {

    /**
     * The byte size is computed by Glide from the bitmap's dimensions and config.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return Util.getBitmapByteSize(bitmap);
    }

    /** Both above zero, or Target.SIZE_ORIGINAL. */
    public static boolean areValidDimensions(int width, int height) {
        return Util.isValidDimensions(width, height);
    }
}
