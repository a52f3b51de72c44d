/*
 * Collects errors from concurrent sources into one shared AtomicReference until it is sealed with
 * the TERMINATED sentinel, and turns other throwables into unchecked exceptions. addThrowable
 * merges each new error into the stored one with a compare-and-set loop. terminate swaps in the
 * sentinel and returns what had built up, after which addThrowable rejects further errors.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.exceptions.CompositeException;

/**
 * Helper methods for wrapping, collecting and terminating errors.
 */
public final class ExceptionHelper {

    /**
     * Sentinel compared by identity; once a field holds it, that field accepts no more errors.
     */
    public static final Throwable TERMINATED = new TerminatedThrowable();

    public static final class TerminatedThrowable extends Throwable {

        public static final long serialVersionUID = -4649703670690200604L;

        public TerminatedThrowable() {
            super("No further exceptions");
        }

        /**
         * Returns itself without capturing a stack trace, so the single shared sentinel carries no
         * trace of where it was built.
         */
        @Override
        public Throwable fillInStackTrace() {
            return this;
        }
    }

    /**
     * An Error is rethrown here, a RuntimeException is returned unchanged, and any other Throwable
     * is wrapped in a new RuntimeException for the caller to throw.
     */
    public static RuntimeException wrapOrThrow(Throwable error) {
        if (error instanceof Error) {
            throw (Error) error;
        }
        if (error instanceof RuntimeException) {
            return (RuntimeException) error;
        }
        return new RuntimeException(error);
    }

    public static <T> boolean addThrowable(AtomicReference<Throwable> field, Throwable exception) {
        for (; ; ) {
            Throwable current = field.get();

            if (current == TERMINATED) {
                return false;
            }

            Throwable update;
            if (current == null) {
                update = exception;
            } else {
                // A second error becomes a CompositeException of the stored one and the new one;
                // each later error nests a further composite around it.
                update = new CompositeException(current, exception);
            }

            // If another thread changed the field after the read, the loop reads again and
            // retries.
            if (field.compareAndSet(current, update)) {
                return true;
            }
        }
    }

    public static <T> Throwable terminate(AtomicReference<Throwable> field) {
        Throwable current = field.get();
        // The plain read avoids a write when already sealed; getAndSet returns the errors stored
        // just before sealing, or TERMINATED if another thread sealed first.
        if (current != TERMINATED) {
            current = field.getAndSet(TERMINATED);
        }
        return current;
    }

    /**
     * Generate appropriate timeout exception message based on the value.
     *
     * @param timeout the time amount
     * @param unit    the time unit of the timeout
     * @return the message for the exception
     */
    public static String timeoutMessage(long timeout, TimeUnit unit) {
        // Example: timeout 5 with TimeUnit.SECONDS gives "The source did not signal an event for 5
        // seconds and has been terminated."
        return "The source did not signal an event for " + timeout + " " + unit.toString().toLowerCase()
                + " and has been terminated.";
    }
}
