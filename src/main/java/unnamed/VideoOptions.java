/*
 * Re-exports Glide's VideoDecoder.TARGET_FRAME option under this class, so callers can set the
 * decoded frame without importing VideoDecoder.
 */
package unnamed;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

public final class VideoOptions {
    /** The video frame to decode, in microseconds; -1 for the default frame. */
    public static final Option<Long> TARGET_FRAME = VideoDecoder.TARGET_FRAME;
}
