/*
 * Resubscribes to the source after each error for as long as a BiPredicate, given the running
 * retry count and the error, returns true. One SequentialDisposable handed to the downstream
 * Observer holds the current upstream subscription and is replaced on each resubscribe, so
 * disposing it ends the retry loop. The RetryObserver's AtomicInteger value counts pending
 * resubscribe requests, so a retry triggered synchronously inside subscribe is run by the loop
 * already in progress instead of nesting a new one.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiPredicate;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.SequentialDisposable;

public final class ObservableRetryBiPredicate<T> extends AbstractStreamOperator<T, T> {
    public final BiPredicate<? super Integer, ? super Throwable> errorPredicate;

    public static final class RetryObserver<T>
            extends AtomicInteger
            implements Observer<T> {

        public static final long serialVersionUID = -7098360935104053232L;
        public final Observer<? super T> downstream;
        public final SequentialDisposable serial;
        public final ObservableSource<? extends T> source;
        public final BiPredicate<? super Integer, ? super Throwable> predicate;
        /**
         * Number of errors seen so far; read and written only inside onError.
         */
        public int retryCount;

        public RetryObserver(Observer<? super T> actual, BiPredicate<? super Integer, ? super Throwable> predicate, SequentialDisposable serial, ObservableSource<? extends T> source) {
            this.downstream = actual;
            this.serial = serial;
            this.source = source;
            this.predicate = predicate;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Puts the new upstream's disposable into serial in place of the previous one without
            // disposing the old one; if serial is already disposed, the new one is disposed at
            // once.
            DisposableHelper.replace(serial, d);
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable t) {
            boolean retry;
            try {
                BiPredicate<? super Integer, ? super Throwable> p = predicate;
                // The count is raised before the test, so the first failure passes 1 and the
                // second passes 2.
                int count = retryCount + 1;
                retryCount = count;
                if (p == null) {
                    // Throwing null raises a NullPointerException, which the catch below reports
                    // together with the original error.
                    throw null;
                }
                retry = p.test(count, t);
            } catch (Throwable ex) {
                // throwIfFatal rethrows errors RxJava treats as fatal; any other failure of the
                // predicate ends the stream with a CompositeException of the source error and that
                // failure.
                Exceptions.throwIfFatal(ex);
                downstream.onError(new CompositeException(t, ex));
                return;
            }
            if (!retry) {
                downstream.onError(t);
                return;
            }
            resubscribe();
        }

        @Override
        public void onComplete() {
            downstream.onComplete();
        }

        public void resubscribe() {
            // Only the caller that moves the counter from 0 runs the loop; other callers just add
            // to it. Example: if subscribe errors synchronously and re-enters here, the counter
            // goes to 2 and the inner call returns; after subscribe returns, addAndGet(-1) leaves
            // 1, so the loop subscribes again.
            if (getAndIncrement() == 0) {
                int missed = 1;
                for (;;) {

                    if (serial.isDisposed()) {
                        return;
                    }

                    source.subscribe(this);

                    missed = addAndGet(-missed);
                    if (missed == 0) {
                        break;
                    }
                }
            }
        }
    }

    public ObservableRetryBiPredicate(Observable<T> source, BiPredicate<? super Integer, ? super Throwable> predicate) {
        super(source);
        this.errorPredicate = predicate;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        SequentialDisposable serial = new SequentialDisposable();
        // The downstream gets serial before the first subscription, so it can cancel at any time,
        // including between retries.
        observer.onSubscribe(serial);

        RetryObserver<T> retryObserver = new RetryObserver<>(observer, errorPredicate, serial, source);
        retryObserver.resubscribe();
    }
}
