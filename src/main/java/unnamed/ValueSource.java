package unnamed;

import io.reactivex.Emitter;

/**
 * Adds no members to Source; it only gives a distinct type.
 */
public interface ValueSource<T> extends Emitter<T> {
}
