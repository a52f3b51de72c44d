/*
 * An Observable that only calls onSubscribe with EmptyDisposable.NEVER and then emits nothing, not
 * even a terminal event; INSTANCE is the one shared instance.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.internal.disposables.EmptyDisposable;

public final class NeverObservable extends Observable<Object> {
    public static final Observable<Object> INSTANCE;

    @Override
    public void subscribeActual(Observer<? super Object> observer) {
        observer.onSubscribe(EmptyDisposable.NEVER);
    }

    static {
        INSTANCE = new NeverObservable();
    }
}
