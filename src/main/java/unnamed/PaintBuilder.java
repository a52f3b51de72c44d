/*
 * The paint is created with anti-aliasing already on and is public for direct setup.
 */
package unnamed;

import android.graphics.Paint;

/** Holds an anti-aliased Paint being set up. */
public class PaintBuilder {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
}
