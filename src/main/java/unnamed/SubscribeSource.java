package unnamed;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * @param <T> Type of message returned by the source.
 */
public abstract class SubscribeSource<T> extends Observable<T> {
    /**
     * Subclasses deliver the Disposable to the callback, which is allowed to throw.
     */
    public abstract void subscribeTo(
            ThrowingConsumer<? super Disposable> callback);
}
