package unnamed;

import io.reactivex.Emitter;

/**
 * Adds no members to Emitter; it only gives a distinct type.
 */
public interface ValueEmitter<T> extends Emitter<T> {
}
