/*
 * Wraps an observable source so that side-effect actions run for each item, for the error or
 * completion signal, and after termination. Subscribing wraps the downstream observer in
 * DoOnEachObserver, which forwards each signal after its action has run. Its done flag blocks
 * signals that arrive after termination. A failure of the onNext or onComplete action becomes an
 * error signal.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

public final class DoOnEachObservable<T> extends AbstractStreamOperator<T, T> {

    public final ThrowingConsumer<? super T>       onNextAction;
    public final ThrowingConsumer<? super Throwable> onErrorAction;
    public final Action onCompleteAction;
    public final Action onAfterTerminateAction;

    public DoOnEachObservable(ObservableSource<T> source, ThrowingConsumer<? super T> onNext, ThrowingConsumer<? super Throwable> onError, Action onComplete, Action onAfterTerminate) {
        super(source);
        this.onNextAction = onNext;
        this.onErrorAction = onError;
        this.onCompleteAction = onComplete;
        this.onAfterTerminateAction = onAfterTerminate;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        // Each subscription gets its own observer, so done and upstream are kept per subscriber.
        source.subscribe(new DoOnEachObserver<>(observer, onNextAction, onErrorAction, onCompleteAction, onAfterTerminateAction));
    }

    public static final class DoOnEachObserver<T> implements Observer<T>, Disposable {

        public final Observer<? super T> downstream;

        public final ThrowingConsumer<? super T> onNextAction;

        public final ThrowingConsumer<? super Throwable> onErrorAction;

        public final Action onCompleteAction;

        public final Action onAfterTerminateAction;

        /**
         * Set once in onSubscribe; dispose and isDisposed delegate to it, so they must not be
         * called before that.
         */
        public Disposable upstream;

        /**
         * Set by the first terminal signal. After that, items and completion are dropped and
         * further errors go to RxJavaPlugins.onError.
         */
        public boolean done;

        public DoOnEachObserver(Observer<? super T> actual, ThrowingConsumer<? super T> onNext, ThrowingConsumer<? super Throwable> onError, Action onComplete, Action onAfterTerminate) {
            this.downstream = actual;
            this.onNextAction = onNext;
            this.onErrorAction = onError;
            this.onCompleteAction = onComplete;
            this.onAfterTerminateAction = onAfterTerminate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate accepts d only when no upstream is stored yet; otherwise the first upstream
            // is kept and downstream is not notified again.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                // Downstream gets this observer as its disposable, so its dispose calls pass
                // through to upstream.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }

            try {
                onNextAction.accept(t);
            } catch (Throwable e) {
                // throwIfFatal rethrows fatal errors. Any other failure of the onNext action
                // cancels upstream and becomes this stream's error, and the item itself is not
                // forwarded.
                Exceptions.throwIfFatal(e);
                upstream.dispose();
                onError(e);
                return;
            }

            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                RxJavaPlugins.onError(t);
                return;
            }

            // done is set before the action runs, so a signal that arrives while the action runs
            // is treated as late.
            done = true;

            try {
                onErrorAction.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // If the error action throws, downstream receives both errors, the original first,
                // as CompositeException(t, e).
                t = new CompositeException(t, e);
            }


            downstream.onError(t);

            try {
                // Runs after downstream has been told. Its failures can no longer reach
                // downstream, so they go to the global handler.
                onAfterTerminateAction.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }

            try {
                onCompleteAction.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // done is still false here, so onError proceeds and the stream ends with the
                // action's error instead of completing.
                onError(e);
                return;
            }

            done = true;

            downstream.onComplete();

            try {
                onAfterTerminateAction.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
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
