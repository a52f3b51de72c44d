/*
 * Base for exceptions whose fillInStackTrace skips capturing the stack, so creating one needs no
 * stack walk.
 */
package unnamed;

/**
 * An exception thrown often enough that shared instances are reused; they carry an empty stack trace
 * and do not fill one in.
 */
public abstract class ReusableException extends Exception {
    public static final StackTraceElement[] EMPTY_STACK_TRACE = new StackTraceElement[0];

    @Override
    public final synchronized Throwable fillInStackTrace() {
        return null;
    }
}
