package unnamed;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Glide's BitmapTransformation: a transformation of decoded bitmaps. */
public abstract class BitmapTransform extends BitmapTransformation {
}
