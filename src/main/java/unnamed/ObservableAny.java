/*
 * Emits one Boolean telling whether any item from the source passes the predicate: true at the
 * first match, false if the source completes with none. Subscribing wraps the downstream
 * SingleObserver in AnyObserver, which disposes the source once the answer is known. get returns
 * RxJava's own Observable form of the same operator.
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
import io.reactivex.plugins.RxJavaPlugins;

public final class ObservableAny<T> extends Single<Boolean> implements ObservableSupplier<Boolean> {

    public final ObservableSource<T> source;
    public final Predicate<? super T> predicate;

    public ObservableAny(ObservableSource<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(SingleObserver<? super Boolean> observer) {
        source.subscribe(new AnyObserver<>(observer, predicate));
    }

    @Override
    public Observable<Boolean> get() {
        return new io.reactivex.internal.operators.observable.ObservableAny<T>(source, predicate);
    }

    public static final class AnyObserver<T> implements Observer<T>, Disposable {

        public final SingleObserver<? super Boolean> downstream;
        public final Predicate<? super T> predicate;

        public Disposable upstream;

        /**
         * Set once a result or error has been sent. After that, items are ignored and later errors
         * go to RxJavaPlugins, so the downstream gets at most one terminal signal.
         */
        public boolean done;

        public AnyObserver(SingleObserver<? super Boolean> downstream, Predicate<? super T> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable upstream) {
            // validate rejects a second subscription and keeps the first upstream.
            if (DisposableHelper.validate(this.upstream, upstream)) {
                this.upstream = upstream;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T value) {
            if (done) {
                return;
            }

            boolean matches;
            // If the predicate throws, the upstream is disposed and the Single ends with that
            // error; throwIfFatal rethrows fatal errors instead.
            try {
                matches = predicate.test(value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                upstream.dispose();
                onError(ex);
                return;
            }

            if (matches) {
                done = true;
                // Disposing before signalling stops further items once the result is known.
                upstream.dispose();
                downstream.onSuccess(true);
            }
        }

        @Override
        public void onError(Throwable ex) {
            if (done) {
                RxJavaPlugins.onError(ex);
                return;
            }
            done = true;
            downstream.onError(ex);
        }

        @Override
        public void onComplete() {
            // Completion with no match yields false.
            if (!done) {
                done = true;
                downstream.onSuccess(false);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }
    }
}
