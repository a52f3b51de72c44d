/*
 * Process-wide executor for measurement tasks, reached through getInstance. The nested Holder
 * class creates the singleton on first access. Tasks go to a pool with no core threads, a
 * SynchronousQueue and a 60-second idle timeout, so each submission needs an idle thread or a new
 * one. On API levels 18 and 19, each task gets its own freshly started, named thread instead.
 */
package unnamed;

import android.os.Build;

import androidx.annotation.NonNull;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MeasurementExecutor {

    /**
     * Example: with 4 processors this is 2*4+1 = 9 threads.
     */
    public static final int MAX_THREADS = 2 * Runtime.getRuntime().availableProcessors() + 1;
    public static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;
    @NonNull
    public final ThreadPoolExecutor executor;

    @NonNull
    public static MeasurementExecutor getInstance() {
        return MeasurementExecutor.Holder.INSTANCE;
    }

    public void execute(@NonNull final Runnable runnable) {
        // API 18 and 19 run the task on a dedicated thread instead of the pool
        if (Build.VERSION.SDK_INT == 18 || Build.VERSION.SDK_INT == 19) {
            Thread thread = new Thread(runnable);
            thread.setName("MEAS_API18_THR");
            try {
                thread.start();
            } catch (IllegalThreadStateException e) {
            }
        } else {
            // The SynchronousQueue holds nothing, so once all MAX_THREADS threads are busy a
            // submission is rejected. The task is then dropped without running, and the caller
            // sees no error.
            try {
                // Pool statistics are read around the submission; the values are not used
                executor.getPoolSize();
                executor.getCorePoolSize();
                executor.getActiveCount();
                executor.submit(runnable);
                executor.getPoolSize();
                executor.getCorePoolSize();
                executor.getActiveCount();
            } catch (RejectedExecutionException | NullPointerException e) {
            }
        }
    }

    public MeasurementExecutor() {
        executor = new ThreadPoolExecutor(0, MAX_THREADS, 60L, KEEP_ALIVE_UNIT, new SynchronousQueue(), new MeasurementThreadFactory(10));
    }

    public static final class Holder {
        public static final MeasurementExecutor INSTANCE = new MeasurementExecutor();
    }
}
