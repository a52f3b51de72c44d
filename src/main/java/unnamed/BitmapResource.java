/*
 * Glide resource that holds one non-null Bitmap together with the BitmapPool it came from. obtain
 * lets callers pass a possibly null bitmap and get null back, while the constructor rejects nulls
 * outright. Size is computed by BitmapUtils, recycling hands the bitmap back to the pool, and
 * initialization calls prepareToDraw on it.
 */
package unnamed;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
public class BitmapResource implements Resource, Initializable {
    public final Bitmap bitmap;
    public final BitmapPool bitmapPool;

    public BitmapResource(@NonNull Bitmap bitmap, @NonNull BitmapPool bitmapPool) {
        Preconditions.checkNotNull(bitmap, "Bitmap must not be null");
        this.bitmap = bitmap;
        Preconditions.checkNotNull(bitmapPool, "BitmapPool must not be null");
        this.bitmapPool = bitmapPool;
    }

    @Nullable
    public static BitmapResource obtain(@Nullable Bitmap bitmap, @NonNull BitmapPool bitmapPool) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapResource(bitmap, bitmapPool);
    }

    @Override
    @NonNull
    public Class<Bitmap> getResourceClass() {
        return Bitmap.class;
    }

    @Override
    @NonNull
    public Object get() {
        return this.bitmap;
    }

    @Override
    public int getSize() {
        return BitmapUtils.getBitmapSize(this.bitmap);
    }

    @Override
    public void recycle() {
        // Gives the bitmap back to the pool for reuse, so the holder must not draw it after this
        // call.
        this.bitmapPool.put(this.bitmap);
    }

    @Override
    public void initialize() {
        this.bitmap.prepareToDraw();
    }
}
