/*
 * Delivers at most one value to an Observer, either directly or, after async fusion is accepted,
 * by signalling onNext(null) and letting the observer fetch the value with poll. The int state
 * drives the flow: requestFusion stores 8, and onNext moves to 16 when fused or to 2 otherwise.
 * poll and clear move to 32, and dispose stores 4.
 */
package unnamed;

import io.reactivex.Observer;
import io.reactivex.internal.observers.BasicIntQueueDisposable;
import io.reactivex.plugins.RxJavaPlugins;

public class ValueSubscriber<T> extends BasicIntQueueDisposable<T> {
    public static final long serialVersionUID = -5502432239815349361L;
    public final Observer<? super T> observer;
    public T value;

    public ValueSubscriber(Observer<? super T> observer) {
        this.observer = observer;
    }

    @Override
    public final int requestFusion(int mode) {
        // Only the mode with the ASYNC bit set is accepted.
        if ((mode & ASYNC) == 0) {
            return NONE;
        }
        lazySet(8);
        return ASYNC;
    }

    public final void onNext(T val) {
        int state = get();
        // Since 54 is 2+4+16+32, any state written after start except 8 turns a later onNext into
        // a no-op.
        if ((state & 54) != 0) {
            return;
        }
        Observer<? super T> observer = this.observer;
        if (state == 8) {
            this.value = val;
            lazySet(16);
            val = (T) null;
        } else {
            lazySet(2);
        }
        observer.onNext(val);
        // Completion is skipped if the observer disposed this subscriber during its own onNext.
        if (get() != 4) {
            observer.onComplete();
        }
    }

    @Override
    public final void clear() {
        lazySet(32);
        this.value = null;
    }

    @Override
    public void dispose() {
        set(4);
        this.value = null;
    }

    @Override
    public final boolean isDisposed() {
        return get() == 4;
    }

    @Override
    public final boolean isEmpty() {
        return get() != 16;
    }

    @Override
    public final T poll() throws Exception {
        if (get() == 16) {
            T result = this.value;
            this.value = null;
            lazySet(32);
            return result;
        }
        return null;
    }

    public final void onError(Throwable error) {
        if ((get() & 54) != 0) {
            RxJavaPlugins.onError(error);
            return;
        }
        lazySet(2);
        this.observer.onError(error);
    }
}
