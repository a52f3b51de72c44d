/*
 * Base of a task that extends AtomicReference, so compareAndSet works on the Future it holds.
 * Subclasses run the Runnable, and the task records the thread running it.
 */
package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of a task that runs a Runnable; holds its Future and, while running, the running thread.
 */
public abstract class AbstractRunnableTask extends AtomicReference<Future<?>> {
    /**
     * A single no-op FutureTask, shared by every task rather than created per task.
     */
    public static final FutureTask<Void> FINISHED = new FutureTask<Void>(() -> { }, null);

    public final Runnable runnable;
    /**
     * A plain field with no synchronization here, and null until assigned.
     */
    public Thread runner;

    public AbstractRunnableTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
