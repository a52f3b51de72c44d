/*
 * Builds bitmap requests directly from a Context, typed as ImageRequest so chained calls keep this
 * class. loadPath and applyOptions cast the inherited builder results back to this class, and
 * submitInto reaches the four-argument into overload through reflection on every call.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * Glide's RequestBuilder for bitmaps, as RequestManager.asBitmap() makes it.
 */
public class ImageRequest extends RequestBuilder<Bitmap> {

    public ImageRequest(@NonNull Context context) {
        super(Glide.get(context), Glide.with(context), Bitmap.class, context);
        // Sets Bitmap as the decoded resource class, matching the transcode class passed to super.
        decode(Bitmap.class);
    }

    @NonNull
    public ImageRequest loadPath(@Nullable String path) {
        // The cast relies on load returning this builder or a clone of it, both of which are
        // ImageRequest instances.
        return (ImageRequest) load(path);
    }

    @NonNull
    public ImageRequest applyOptions(@NonNull BaseOptions options) {
        return (ImageRequest) apply(options);
    }

    /**
     * Starts the request into the target with the given options, calling the listener and the
     * target on the executor (RequestBuilder's own into(target, listener, options, executor)).
     */
    @NonNull
    public <Y extends Target<Bitmap>> Y submitInto(@NonNull Y target, @Nullable RequestListener<Bitmap> listener,
            @NonNull BaseRequestOptions<?> options, @NonNull Executor executor) {
        try {
            // Looked up by its four parameter types on each call, and setAccessible lets the
            // invocation pass Java access checks.
            Method into = RequestBuilder.class.getDeclaredMethod("into", Target.class, RequestListener.class,
                    BaseRequestOptions.class, Executor.class);
            into.setAccessible(true);
            return (Y) into.invoke(this, target, listener, options, executor);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // Unwraps the real error: a runtime exception from into is rethrown as is, and
            // anything else is wrapped in IllegalStateException.
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
