/*
 * Turns a push-based observable source into a pull-based Iterator. Each iterator() call subscribes
 * a fresh BlockingIterator, whose Observer callbacks push items into a single-producer
 * single-consumer queue and wake waiting readers through one lock condition. The iterating thread
 * calls hasNext/next, which drain the queue and block on the condition while it is empty and the
 * source is not done. Completion or error is published through the volatile done flag, after which
 * hasNext returns false on an empty queue or throws the stored error.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

/** Iterates an observable source in a blocking fashion until it gets disposed or completes. */
public final class BlockingIterable<T> implements Iterable<T> {
    public final ObservableSource<? extends T> source;
    /**
     * Capacity hint for each iterator's queue; the linked array queue grows past it rather than
     * rejecting items.
     */
    public final int bufferSize;

    /**
     * Constructs a BlockingIterable wrapping the source and using bufferSize for the internal queue.
     * @param source the source to wrap
     * @param bufferSize the capacity hint of the internal queue
     */
    public BlockingIterable(ObservableSource<? extends T> source, int bufferSize) {
        this.source = source;
        this.bufferSize = bufferSize;
    }

    @Override
    public Iterator<T> iterator() {
        // Each call subscribes anew, so two iterators over one BlockingIterable get separate
        // subscriptions to the source.
        BlockingIterator<T> bio = new BlockingIterator<>(bufferSize);

        // Subscribing before returning means items emitted synchronously during subscribe are
        // already queued when the caller first calls hasNext.
        source.subscribe(bio);

        return bio;
    }

    /**
     * An Iterator consumable once and which consumes the upstream in a blocking fashion.
     *
     * @param <T> the value type
     */
    public static final class BlockingIterator<T>
        extends AtomicReference<Disposable>
    implements Observer<T>, Iterator<T>, Disposable {
    
        public static final long serialVersionUID = 6695226475494099826L;
        
        public final SpscLinkedArrayQueue<T> queue;

        public final Lock lock;
        public final Condition notEmpty;

        public volatile boolean done;
        /**
         * Not volatile: onError writes it before setting done, and hasNext reads it only after
         * seeing done true, so the volatile write and read order it.
         */
        public Throwable error;
        
        public BlockingIterator(int bufferSize) {
            this.queue = new SpscLinkedArrayQueue<>(bufferSize);
            this.lock = new ReentrantLock();
            this.notEmpty = lock.newCondition();
        }
        
        public void signal() {
            lock.lock();
            try {
                notEmpty.signalAll();
            } finally {
                lock.unlock();
            }
        }
        
        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public boolean hasNext() {
            for (;;) {
                // done is read before the queue is checked. onNext always offers before done is
                // set, so seeing done and then an empty queue means no item can still arrive.
                boolean d = done;
                boolean empty = queue.isEmpty();
                if (d) {
                    Throwable e = error;
                    // An error is thrown as soon as done is seen, even if queued items have not
                    // been drained.
                    if (e != null) {
                        throw ExceptionHelper.wrapOrThrow(e);
                    }
                    if (empty) {
                        return false;
                    }
                }
                
                if (empty) {
                    try {
                        lock.lock();
                        try {
                            // Rechecked under the lock because producers signal while holding it.
                            // A signal sent between the unlocked check above and await cannot be
                            // missed, and spurious wakeups loop back to the check.
                            while (!done && queue.isEmpty()) {
                                notEmpty.await();
                            }
                        } finally {
                            lock.unlock();
                        }
                    } catch (InterruptedException ex) {
                        // Interruption cancels the upstream and wakes other waiters before the
                        // exception propagates.
                        DisposableHelper.dispose(this);
                        signal();
                        throw ExceptionHelper.wrapOrThrow(ex);
                    }
                } else {
                    return true;
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public T next() {
            if (hasNext()) {
                // hasNext returned true only with a non-empty queue, and with a single consumer
                // thread this poll finds that item.
                return queue.poll();
            }
            throw new NoSuchElementException();
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("remove");
        }

        @Override
        public void onSubscribe(Disposable d) {
            // Stores the upstream Disposable in this AtomicReference so dispose() and isDisposed()
            // act on it.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void onNext(T t) {
            queue.offer(t);
            signal();
        }

        @Override
        public void onError(Throwable t) {
            error = t;
            done = true;
            signal();
        }

        @Override
        public void onComplete() {
            done = true;
            signal();
        }
    }
}
