/*
 * Wraps an observable source so that each item is passed downstream paired with the time elapsed
 * since the previous item, or since subscription for the first item. The operator only stores the
 * scheduler and the time unit. Each subscription creates its own observer, which reads the
 * scheduler clock in that unit and forwards completion, errors and disposal unchanged.
 */
package unnamed;

import java.util.concurrent.TimeUnit;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.schedulers.Timed;

public final class TimeIntervalOperator<T> extends AbstractStreamOperator<T, Timed<T>> {
    public final Scheduler scheduler;
    public final TimeUnit timeUnit;

    public TimeIntervalOperator(ObservableSource<T> source, TimeUnit unit, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
        this.timeUnit = unit;
    }

    public static final class TimeIntervalObserver<T> implements Observer<T>, Disposable {
        public final Scheduler scheduler;
        public final TimeUnit timeUnit;
        public Disposable upstream;
        public final Observer<? super Timed<T>> downstream;
        /**
         * Clock reading taken for the previous item, first set in onSubscribe.
         */
        public long lastTime;

        public TimeIntervalObserver(Observer<? super Timed<T>> downstream, TimeUnit timeUnit, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
            this.timeUnit = timeUnit;
        }

        @Override
        public void dispose() {
            this.upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.upstream.isDisposed();
        }

        @Override
        public void onComplete() {
            this.downstream.onComplete();
        }

        @Override
        public void onError(Throwable t) {
            this.downstream.onError(t);
        }

        @Override
        public void onNext(T t) {
            long nowTime = this.scheduler.now(this.timeUnit);
            long last = this.lastTime;
            this.lastTime = nowTime;
            // Example in milliseconds: a subscription at 100 followed by items at 250 and 300
            // gives intervals of 150 and 50.
            this.downstream.onNext(new Timed<>(t, nowTime - last, this.timeUnit));
        }

        @Override
        public void onSubscribe(Disposable d) {
            // DisposableHelper.validate rejects a null upstream or a second one, so lastTime is
            // seeded and the downstream onSubscribe runs only once.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                this.lastTime = this.scheduler.now(this.timeUnit);
                this.downstream.onSubscribe(this);
            }
        }
    }

    @Override
    public void subscribeActual(Observer<? super Timed<T>> observer) {
        // A new observer for each subscriber keeps each subscription's lastTime separate.
        this.source.subscribe(new TimeIntervalObserver<>(observer, this.timeUnit, this.scheduler));
    }
}
