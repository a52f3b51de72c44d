/*
 * Each new thread gets a numbered name and the priority passed to the constructor; the factory
 * keeps no reference to the threads it makes.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the measurement pool's threads, named and at the given priority.
 */
public class MeasurementThreadFactory implements ThreadFactory {
    public final int priority;
    /**
     * Starts at 0 and is incremented before use, so the names run MEAS_THR_1, MEAS_THR_2 and on;
     * being atomic, concurrent calls never get the same number.
     */
    public final AtomicInteger count = new AtomicInteger();

    public MeasurementThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "MEAS_THR_" + count.incrementAndGet());
        // Thread.setPriority throws IllegalArgumentException for values outside MIN_PRIORITY to
        // MAX_PRIORITY, so the constructor's priority must be between 1 and 10.
        thread.setPriority(priority);
        return thread;
    }
}
