/*
 * Image loader that treats each model as a ByteBufferWrapper. load decodes the wrapper's bitmap
 * and wraps it in a BitmapResource tied to the stored pool, ignoring the requested size and
 * options.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import java.io.IOException;

/**
 * Wraps the buffer of a {@link ByteBufferWrapper} in a {@link BitmapResource} backed by the given
 * pool.
 */
public final class ByteBufferLoader
    implements ImageLoader {
  public final BitmapPool bitmapPool;

  public ByteBufferLoader(BitmapPool bitmapPool) {
    this.bitmapPool = bitmapPool;
  }

  @Override
  public Resource load(@NonNull Object model, int outWidth, int outHeight,
      @NonNull Options options) throws IOException {
    return BitmapResource.obtain(((ByteBufferWrapper)model).decodeBitmap(), bitmapPool);
  }

  @Override
  public boolean handles(@NonNull Object model, @NonNull Options options) throws IOException {
    // The cast is the only check: a model of another type throws ClassCastException, and every
    // wrapper is accepted.
    ByteBufferWrapper buffer = (ByteBufferWrapper) model;
    return true;
  }
}
