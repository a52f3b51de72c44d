/*
 * Static methods that delegate unchanged to Glide's Preconditions.checkNotNull and to
 * MediaStoreUtil's thumbnail-size and MediaStore URI checks.
 */
package unnamed;

import android.net.Uri;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;

public final class Preconditions {

    /**
     * Returns arg itself; Glide throws NullPointerException with the message when arg is null.
     */
    public static <T> T checkNotNull(T arg, String message) {
        return com.bumptech.glide.util.Preconditions.checkNotNull(arg, message);
    }

    public static boolean isThumbnailSize(int width, int height) {
        return MediaStoreUtil.isThumbnailSize(width, height);
    }

    public static boolean isMediaStoreUri(Uri uri) {
        return MediaStoreUtil.isMediaStoreUri(uri);
    }
}
