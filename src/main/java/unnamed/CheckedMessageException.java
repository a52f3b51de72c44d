/*
 * Signals a failure that callers must catch, described by its message alone.
 */
package unnamed;

/**
 * A checked exception that carries only a message and no cause.
 */
public class CheckedMessageException extends Exception {
    public CheckedMessageException(String message) {
        super(message);
    }
}
