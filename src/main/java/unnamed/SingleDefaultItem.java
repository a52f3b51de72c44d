/*
 * Turns an observable source into a single that succeeds with the last item the source emitted, or
 * with the default item if it emitted none. DefaultItemObserver remembers only the latest item and
 * decides at completion; if there was no item and the default is null, it signals
 * NoSuchElementException instead. Errors pass straight through and discard any remembered item.
 */
package unnamed;

import java.util.NoSuchElementException;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

public final class SingleDefaultItem<T> extends Single<T> {
    public final ObservableSource<T> source;

    public final T defaultItem;

    public SingleDefaultItem(ObservableSource<T> source, T defaultItem) {
        this.source = source;
        this.defaultItem = defaultItem;
    }

    @Override
    public void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new DefaultItemObserver<T>(observer, defaultItem));
    }

    public static final class DefaultItemObserver<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super T> downstream;

        public final T defaultItem;

        public Disposable upstream;

        public T value;

        public DefaultItemObserver(SingleObserver<? super T> actual, T defaultItem) {
            this.downstream = actual;
            this.defaultItem = defaultItem;
        }

        @Override
        public void dispose() {
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public boolean isDisposed() {
            // Terminal events also set the DISPOSED marker, so this reports true after completion
            // or error, not only after dispose.
            return upstream == DisposableHelper.DISPOSED;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T value) {
            // Each item overwrites the previous one, so items 1, 2, 3 end as 3.
            this.value = value;
        }

        @Override
        public void onError(Throwable e) {
            upstream = DisposableHelper.DISPOSED;
            value = null;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            upstream = DisposableHelper.DISPOSED;
            T v = value;
            // A null here means no item arrived, because RxJava sources may not emit null; an
            // empty source with default 7 gives 7.
            if (v != null) {
                value = null;
                downstream.onSuccess(v);
            } else {
                v = defaultItem;
                if (v != null) {
                    downstream.onSuccess(v);
                } else {
                    downstream.onError(new NoSuchElementException());
                }
            }
        }
    }
}
