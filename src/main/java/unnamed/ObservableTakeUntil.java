package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Mirrors the source until other emits an item or terminates; at that point downstream completes,
 * or gets other's error.
 */
public final class ObservableTakeUntil<T, U> extends AbstractStreamOperator<T, T> {

    public final ObservableSource<? extends U> other;

    public ObservableTakeUntil(ObservableSource<T> source, ObservableSource<? extends U> other) {
        super(source);
        this.other = other;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {

        TakeUntilMainObserver<T, U> parent = new TakeUntilMainObserver<>(observer);
        // Downstream gets the parent first so dispose() reaches both subscriptions. other is
        // subscribed before source so an immediate signal from it ends the stream before any item.
        observer.onSubscribe(parent);
        other.subscribe(parent.otherObserver);
        source.subscribe(parent);

    }

    /**
     * The AtomicInteger value and the error accumulator are passed to every ErrorReporter emit
     * call, from both the main and other observers.
     */
    public static final class TakeUntilMainObserver<T, U> extends AtomicInteger implements Observer<T>, Disposable {

        public static final long serialVersionUID = 1418547743690811973L;
        public final Observer<? super T> downstream;
        public final TakeUntilOtherObserver otherObserver;
        public final AtomicReference<Disposable> mainDisposable;
        public final ErrorAccumulator errors;

        public TakeUntilMainObserver(Observer<? super T> downstream) {
            this.downstream = downstream;
            this.mainDisposable = new AtomicReference<>();
            this.otherObserver = new TakeUntilOtherObserver();
            this.errors = new ErrorAccumulator();
        }

        @Override
        public void onSubscribe(Disposable d) {
            DisposableHelper.setOnce(mainDisposable, d);
        }

        @Override
        public void onNext(T t) {
            ErrorReporter.emitNext(downstream, t, this, errors);
        }

        @Override
        public void onError(Throwable ex) {
            // other is disposed before the terminal signal so it cannot signal afterwards.
            DisposableHelper.dispose(otherObserver);
            ErrorReporter.emitError(downstream, ex, this, errors);
        }

        @Override
        public void onComplete() {
            DisposableHelper.dispose(otherObserver);
            ErrorReporter.emitComplete(downstream, this, errors);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(mainDisposable);
            DisposableHelper.dispose(otherObserver);
        }

        @Override
        public boolean isDisposed() {
            // Reports only the main subscription's state.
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
                // The first item from other ends the stream: both subscriptions are disposed and
                // downstream completes.
                DisposableHelper.dispose(this);
                DisposableHelper.dispose(mainDisposable);
                ErrorReporter.emitComplete(downstream, TakeUntilMainObserver.this, errors);
            }

            @Override
            public void onError(Throwable ex) {
                DisposableHelper.dispose(mainDisposable);
                ErrorReporter.emitError(downstream, ex, TakeUntilMainObserver.this, errors);
            }

            @Override
            public void onComplete() {
                DisposableHelper.dispose(mainDisposable);
                ErrorReporter.emitComplete(downstream, TakeUntilMainObserver.this, errors);
            }
        }
    }
}
