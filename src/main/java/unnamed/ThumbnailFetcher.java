/*
 * Static helpers around Glide's MediaStore thumbnail fetching. build delegates to
 * ThumbFetcher.buildVideoFetcher with the context and uri. The DataFetcher it returns produces the
 * InputStream only when Glide calls loadData on it, and the caller must release it through Glide's
 * usual cleanup and cancel calls.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;

import java.io.InputStream;

/** Glide's ThumbFetcher: the MediaStore thumbnail of a Uri as an InputStream. */
public final class ThumbnailFetcher {

    /** The MediaStore query for video thumbnails, through the given resolver. */
    public static final class VideoThumbnailQuery {
        public final ContentResolver contentResolver;

        public VideoThumbnailQuery(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }
    }

    /** Glide's video thumbnail fetcher, which queries through the context's content resolver. */
    public static DataFetcher<InputStream> build(Context context, Uri uri, VideoThumbnailQuery query) {
        return ThumbFetcher.buildVideoFetcher(context, uri);
    }
}
