package unnamed;

import java.util.concurrent.Callable;

/**
 * A {@link Callable} that runs a {@link java.lang.Runnable} and returns no value.
 */
public final class RunnableFuture extends AbstractRunnableTask implements Callable<Object> {
    public static final long serialVersionUID = 1811839108042568751L;

    public RunnableFuture(Runnable run) {
        super(run);
    }

    @Override
    public Object call() throws Exception {
        // runner holds the executing thread only while run() is active. The finally block marks
        // FINISHED and clears it, even if run() throws.
        runner = Thread.currentThread();
        try {
            runnable.run();
        } finally {
            lazySet(FINISHED);
            runner = null;
        }
        return null;
    }
}
