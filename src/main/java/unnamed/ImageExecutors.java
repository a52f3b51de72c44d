/*
 * One shared Glide direct executor for calls that take an Executor, such as
 * ImageRequest.submitInto.
 */
package unnamed;

import com.bumptech.glide.util.Executors;

import java.util.concurrent.Executor;

public final class ImageExecutors {
    /** Runs request callbacks on the thread that completes the load. */
    public static final Executor direct = Executors.directExecutor();
}
