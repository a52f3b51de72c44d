/*
 * Each Flowable subscription subscribes the wrapped Observable again through a new
 * SubscriberAdapter, which acts as Observer upstream and as Subscription downstream. Signals pass
 * straight through in the order the Observable emits them.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Exposes an Observable as a Flowable by adapting each subscriber.
 */
public final class FlowableFromObservable<T> extends Flowable<T> {
    public final Observable<T> source;

    public FlowableFromObservable(Observable<T> source) {
        this.source = source;
    }

    @Override public void subscribeActual(Subscriber<? super T> observer) {
        // Nothing is cached, so two Flowable subscribers mean two independent subscriptions to
        // source.
        source.subscribe(new SubscriberAdapter<T>(observer));
    }

    /**
     * There is no backpressure. Items are forwarded as they arrive, whatever the downstream has
     * requested.
     */
    public static final class SubscriberAdapter<T> implements Observer<T>, Subscription {
        public final Subscriber<? super T> downstream;
        public Disposable disposable;

        public SubscriberAdapter(Subscriber<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Stored before downstream.onSubscribe, so a downstream that cancels from inside
            // onSubscribe finds the disposable already set.
            disposable = d;
            downstream.onSubscribe(this);
        }

        @Override
        public void onComplete() {
            // Terminal signals go on unchanged, and the adapter keeps no completion state of its
            // own.
            downstream.onComplete();
        }

        @Override
        public void onError(Throwable throwable) {
            downstream.onError(throwable);
        }

        @Override
        public void onNext(T item) {
            downstream.onNext(item);
        }

        /**
         * Demand is ignored, so any count, including zero, changes nothing.
         */
        @Override public void request(long l) {
            // no-op
        }

        /**
         * Only valid after onSubscribe has stored the disposable. Before that it throws a
         * NullPointerException.
         */
        @Override public void cancel() {
            disposable.dispose();
        }
    }
}
