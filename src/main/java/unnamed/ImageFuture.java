/*
 * Adds only a constructor that fixes the requested width and height. Waiting and results come from
 * the Glide superclass.
 */
package unnamed;

import com.bumptech.glide.request.RequestFutureTarget;

/**
 * Glide's RequestFutureTarget: a target whose result is waited for with get().
 */
public class ImageFuture<R> extends RequestFutureTarget<R> {

    public ImageFuture(int width, int height) {
        super(width, height);
    }
}
