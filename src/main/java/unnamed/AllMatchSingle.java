/*
 * Reduces an observable source to one boolean: true when the source completes without any item
 * failing the predicate, false as soon as one fails. AllMatchObserver sits between the source and
 * the single observer, testing each item and using its done flag so exactly one result or error
 * goes downstream. get exposes an ObservableAll built from the same source and predicate for
 * callers that want an Observable form instead.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.operators.observable.ObservableAll;
import io.reactivex.plugins.RxJavaPlugins;

public final class AllMatchSingle<T> extends Single<Boolean> implements ObservableSupplier<Boolean> {
    public final ObservableSource<T> source;

    public final Predicate<? super T> predicate;

    public AllMatchSingle(ObservableSource<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public Observable<Boolean> get() {
        return new ObservableAll<>(source, predicate);
    }

    @Override
    public void subscribeActual(SingleObserver<? super Boolean> observer) {
        // Each subscription gets a fresh AllMatchObserver, so no state is shared between
        // subscribers.
        source.subscribe(new AllMatchObserver<T>(observer, predicate));
    }

    public static final class AllMatchObserver<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super Boolean> downstream;

        public final Predicate<? super T> predicate;

        public Disposable upstream;

        public boolean done;

        public AllMatchObserver(SingleObserver<? super Boolean> downstream, Predicate<? super T> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate rejects a second onSubscribe, keeping the first upstream.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            boolean matches;
            try {
                matches = predicate.test(t);
            } catch (Throwable ex) {
                // Fatal errors are rethrown; any other predicate failure disposes upstream and is
                // delivered through onError, which sets done.
                Exceptions.throwIfFatal(ex);
                upstream.dispose();
                onError(ex);
                return;
            }
            // Example: with an is-even predicate and items 2, 4, 5, the 5 fails, so upstream is
            // disposed and false is sent; any later items are dropped by the done check.
            if (!matches) {
                done = true;
                upstream.dispose();
                downstream.onSuccess(false);
            }
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal event goes to RxJavaPlugins.onError, so downstream sees exactly one
            // result.
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            // Reached with no failing item, including an empty source, which therefore yields
            // true.
            downstream.onSuccess(true);
        }
    }
}
