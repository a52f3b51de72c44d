/*
 * Wraps a ByteBuffer of encoded image bytes so it can be decoded on demand.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.util.ByteBufferUtil;

import java.nio.ByteBuffer;

/** A buffer holding an encoded image. */
public final class ByteBufferWrapper {
    public final ByteBuffer buffer;

    public ByteBufferWrapper(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    /** The image decoded from the buffer, or null when it is not an image. */
    public Bitmap decodeBitmap() {
        // The buffer is read as a stream through Glide's ByteBufferUtil and decoded by
        // BitmapFactory.
        return BitmapFactory.decodeStream(ByteBufferUtil.toStream(buffer));
    }
}
