/*
 * Mirrors the main source until a second source emits an item or terminates, then disposes the
 * main subscription and ends downstream. TakeUntilMainObserver receives the main source, and its
 * inner TakeUntilOtherObserver watches the other source. Both push signals through HalfSerializer
 * with the shared AtomicInteger and AtomicThrowable, so downstream receives signals one at a time
 * and a single terminal event.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;

public final class ObservableTakeUntil<T, U> extends AbstractStreamOperator<T, T> {

    public final ObservableSource<? extends U> other;

    public ObservableTakeUntil(ObservableSource<T> source, ObservableSource<? extends U> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {

        TakeUntilMainObserver<T, U> parent = new TakeUntilMainObserver<>(observer);
        observer.onSubscribe(parent);
        // The other source is subscribed first, so a signal from it during its own subscription
        // can end the stream before the main source is subscribed or delivers any item.
        other.subscribe(parent.otherObserver);
        source.subscribe(parent);

    }

    public static final class TakeUntilMainObserver<T, U> extends AtomicInteger implements Observer<T>, Disposable {

        public static final long serialVersionUID = 1418547743690811973L;
        public final Observer<? super T> downstream;
        public final TakeUntilOtherObserver otherObserver;
        public final AtomicReference<Disposable> mainDisposable;
        /**
         * Holds an error that arrives while another thread is inside onNext; HalfSerializer emits
         * it once that delivery finishes.
         */
        public final AtomicThrowable errors;

        public TakeUntilMainObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
            this.mainDisposable = new AtomicReference<>();
            this.otherObserver = new TakeUntilOtherObserver();
            this.errors = new AtomicThrowable();
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(mainDisposable, d);
        }

        @Override
        public void onNext(T t) {
            HalfSerializer.onNext(downstream, t, this, errors);
        }

        @Override
        public void onError(Throwable ex) {
            // The other source is no longer needed once the main source terminates.
            DisposableHelper.dispose(otherObserver);
            HalfSerializer.onError(downstream, ex, this, errors);
        }

        @Override
        public void onComplete() {
            DisposableHelper.dispose(otherObserver);
            HalfSerializer.onComplete(downstream, this, errors);
        }

        @Override
        public void dispose() {
            // Cancels both subscriptions, so no further signals come from either source.
            DisposableHelper.dispose(mainDisposable);
            DisposableHelper.dispose(otherObserver);
        }

        @Override
        public boolean isDisposed() {
            // Only the main subscription's state is reported.
            return DisposableHelper.isDisposed(mainDisposable.get());
        }

        public final class TakeUntilOtherObserver extends AtomicReference<Disposable> implements Observer<U> {

            public static final long serialVersionUID = -8693423678067375039L;

            @Override
            public void onSubscribe(Disposable d) {
                DisposableHelper.setOnce(this, d);
            }

            @Override
            public void onNext(U t) {
                // One item from the other source is enough: it disposes its own subscription,
                // cancels the main source and completes downstream.
                DisposableHelper.dispose(this);
                DisposableHelper.dispose(mainDisposable);
                HalfSerializer.onComplete(downstream, TakeUntilMainObserver.this, errors);
            }

            @Override
            public void onError(Throwable ex) {
                // An error from the other source cancels the main source and becomes the stream's
                // error.
                DisposableHelper.dispose(mainDisposable);
                HalfSerializer.onError(downstream, ex, TakeUntilMainObserver.this, errors);
            }

            @Override
            public void onComplete() {
                // Completion of the other source, even with no item, also ends the stream with
                // completion.
                DisposableHelper.dispose(mainDisposable);
                HalfSerializer.onComplete(downstream, TakeUntilMainObserver.this, errors);
            }
        }
    }
}
