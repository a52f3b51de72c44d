/*
 * Defines offer, poll, isEmpty and clear only, with no size or peek.
 */
package unnamed;

/**
 * A queue of non-null items; poll() returns null when it is empty.
 */
public interface ItemQueue<T> {
    boolean offer(T value);

    T poll();

    boolean isEmpty();

    void clear();
}
