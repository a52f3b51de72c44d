package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.target.SizeReadyCallback;
/**
 * A target whose width and height are both {@link Integer#MIN_VALUE}.
 */
@Deprecated
public abstract class SizedTarget<Z> extends Target<Z> {

  public final int width;
  public final int height;

  /**
   * Both dimensions are fixed at Integer.MIN_VALUE and cannot change.
   */
  public SizedTarget() {
    width = Integer.MIN_VALUE;
    height = Integer.MIN_VALUE;
  }


  @Override
  public final void getSize(@NonNull SizeReadyCallback cb) {
    // Throws unless BitmapUtils accepts the dimensions. Otherwise the callback is called
    // synchronously with them.
    if (!BitmapUtils.areValidDimensions(width, height)) {
      throw new IllegalArgumentException(
          "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given width: " + width
              + " and height: " + height
              + ", either provide dimensions in the constructor or call override()");
    }
    cb.onSizeReady(width, height);
  }

  @Override
  public void removeCallback(@NonNull SizeReadyCallback cb) {
    // Do nothing, we never retain a reference to the callback.
  }
}
