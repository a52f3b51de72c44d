/*
 * Glide ModelLoader that turns a MediaStore video Uri into a thumbnail fetch. It builds load data
 * only when Preconditions.isThumbnailSize accepts the requested size and the TARGET_FRAME option
 * is -1. The nested factory makes a new loader on each build call.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import java.io.InputStream;

public class VideoThumbnailLoader implements ModelLoader {
    /**
     * Holds the application context rather than the context that was passed in, so the loader does
     * not keep a shorter-lived context alive.
     */
    public final Context appContext;

    public static class VideoThumbnailFactory implements ModelLoaderFactory<Uri, InputStream> {
        public final Context context;

        public VideoThumbnailFactory(Context context) {
            this.context = context;
        }

        @Override
        @NonNull
        public ModelLoader<Uri, InputStream> build(LoaderRegistry multiFactory) {
            return new VideoThumbnailLoader(context);
        }

    }

    public VideoThumbnailLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    @Nullable
    public ModelLoader.LoadData buildLoadData(@NonNull Object model, int width, int height, @NonNull Options options) {
        // This is a raw ModelLoader, so the model arrives as Object, and a model that is not a Uri
        // throws ClassCastException here.
        Uri uri = (Uri) model;

        if (Preconditions.isThumbnailSize(width, height)) {
            Long frame = options.get(VideoOptions.TARGET_FRAME);
            // A missing TARGET_FRAME option, or any value other than -1, falls through to null.
            if (frame != null && frame.longValue() == -1L) {
                return new ModelLoader.LoadData<>(new ObjectKey(uri), ThumbnailFetcher.build(appContext, uri, new ThumbnailFetcher.VideoThumbnailQuery(appContext.getContentResolver())));
            }
        }
        // A null result means this loader supplies no data for the request.
        return null;
    }

    @Override
    public boolean handles(@NonNull Object model) {
        Uri uri = (Uri) model;
        // Both must hold: a MediaStore Uri as judged by Preconditions, and a path segment exactly
        // equal to "video", so a segment such as "videos" does not match.
        return Preconditions.isMediaStoreUri(uri) && uri.getPathSegments().contains("video");
    }
}
