/*
 * Decides whether two observable sources emit equal sequences and emits the answer as a Single
 * Boolean. Each source feeds its own EqualInnerObserver, which queues items and calls the shared
 * EqualCoordinator's drain. drain pairs the heads of both queues, tests them with the comparer,
 * and ends with true, false or an error. The coordinator also serves as an AtomicInteger work
 * counter, so only one thread runs drain at a time, and as the downstream's disposable.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiPredicate;
import io.reactivex.internal.disposables.ArrayCompositeDisposable;
import io.reactivex.internal.operators.observable.ObservableSequenceEqual;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;

public final class EqualSingle<T> extends Single<Boolean> implements ObservableSupplier<Boolean> {
   public final ObservableSource<? extends T> first;
   public final ObservableSource<? extends T> second;
   public final BiPredicate<? super T, ? super T> comparer;
   public final int bufferSize;

   public EqualSingle(ObservableSource<? extends T> first, ObservableSource<? extends T> second, BiPredicate<? super T, ? super T> comparer, int bufferSize) {
      this.first = first;
      this.second = second;
      this.comparer = comparer;
      this.bufferSize = bufferSize;
   }

   @Override
   public Observable<Boolean> get() {
      return new ObservableSequenceEqual(this.first, this.second, this.comparer, this.bufferSize);
   }

   @Override
   public void subscribeActual(SingleObserver<? super Boolean> observer) {
      EqualSingle.EqualCoordinator coordinator = new EqualSingle.EqualCoordinator(observer, this.bufferSize, this.first, this.second, this.comparer);
      // Downstream gets the coordinator before either source is subscribed, so it can dispose
      // before any items arrive.
      observer.onSubscribe(coordinator);
      EqualSingle.EqualInnerObserver[] observers = coordinator.observers;
      coordinator.first.subscribe(observers[0]);
      coordinator.second.subscribe(observers[1]);
   }

   public static final class EqualCoordinator<T> extends AtomicInteger implements Disposable {
      public static final long serialVersionUID = -6178010334400373240L;
      public final SingleObserver<? super Boolean> downstream;
      public final ObservableSource<? extends T> first;
      public final ObservableSource<? extends T> second;
      public final BiPredicate<? super T, ? super T> comparer;
      public final EqualSingle.EqualInnerObserver<T>[] observers;
      public final ArrayCompositeDisposable resources;
      public volatile boolean cancelled;
      /**
       * Head items taken from each queue but not yet compared; a value stays here across drain
       * passes while the other side has nothing to pair it with, and only drain touches these
       * fields.
       */
      public T v1;
      public T v2;

      public EqualCoordinator(SingleObserver<? super Boolean> downstream, int bufferSize, ObservableSource<? extends T> first, ObservableSource<? extends T> second, BiPredicate<? super T, ? super T> comparer) {
         this.downstream = downstream;
         this.first = first;
         this.second = second;
         this.comparer = comparer;
         this.observers = new EqualSingle.EqualInnerObserver[]{
                 new EqualSingle.EqualInnerObserver(this, 0, bufferSize), new EqualSingle.EqualInnerObserver(this, 1, bufferSize)};
         this.resources = new ArrayCompositeDisposable(2);
      }

      public void cancel(SpscLinkedArrayQueue<T> queue1, SpscLinkedArrayQueue<T> queue2) {
         this.cancelled = true;
         queue1.clear();
         queue2.clear();
      }

      @Override
      public void dispose() {
         if (!this.cancelled) {
            this.cancelled = true;
            this.resources.dispose();
            // Queues are cleared here only when no drain is running; otherwise the active drain
            // sees cancelled, leaves its loop and clears them itself.
            if (this.getAndIncrement() == 0) {
               EqualSingle.EqualInnerObserver[] innerObservers = this.observers;
               innerObservers[0].queue.clear();
               innerObservers[1].queue.clear();
            }
         }

      }

      @Override
      public boolean isDisposed() {
         return this.cancelled;
      }

      public void drain() {
         // A caller that finds the counter nonzero only adds to it and leaves; the thread already
         // inside loops again for the missed work.
         if (this.getAndIncrement() != 0) {
            return;
         }
         EqualSingle.EqualInnerObserver<T>[] innerObservers = this.observers;
         EqualSingle.EqualInnerObserver<T> observer1 = innerObservers[0];
         SpscLinkedArrayQueue<T> queue1 = observer1.queue;
         EqualSingle.EqualInnerObserver<T> observer2 = innerObservers[1];
         SpscLinkedArrayQueue<T> queue2 = observer2.queue;

         int missed = 1;
         while (!this.cancelled) {
            // Errors are checked before items, so a failed side is reported even if queued items
            // would have differed.
            boolean done1 = observer1.done;
            if (done1) {
               Throwable error = observer1.error;
               if (error != null) {
                  this.cancel(queue1, queue2);
                  this.downstream.onError(error);
                  return;
               }
            }

            boolean done2 = observer2.done;
            if (done2) {
               Throwable error = observer2.error;
               if (error != null) {
                  this.cancel(queue1, queue2);
                  this.downstream.onError(error);
                  return;
               }
            }

            if (this.v1 == null) {
               this.v1 = queue1.poll();
            }
            boolean empty1 = this.v1 == null;

            if (this.v2 == null) {
               this.v2 = queue2.poll();
            }
            boolean empty2 = this.v2 == null;

            // Both sources done with nothing pending means every pair matched and the lengths
            // agree; for example, [1,2] versus [1,2] compares 1-1 and 2-2 and then gives true.
            if (done1 && done2 && empty1 && empty2) {
               this.downstream.onSuccess(true);
               return;
            }

            // Both done but exactly one item left means the lengths differ: [1,2] versus [1,2,3]
            // leaves 3 in v2 with v1 empty, giving false. No result is given until both sides are
            // done.
            if (done1 && done2 && empty1 != empty2) {
               this.cancel(queue1, queue2);
               this.downstream.onSuccess(false);
               return;
            }

            if (!empty1 && !empty2) {
               boolean equal;
               try {
                  equal = this.comparer.test(this.v1, this.v2);
               } catch (Throwable e) {
                  Exceptions.throwIfFatal(e);
                  this.cancel(queue1, queue2);
                  this.downstream.onError(e);
                  return;
               }

               if (!equal) {
                  this.cancel(queue1, queue2);
                  this.downstream.onSuccess(false);
                  return;
               }

               // A matching pair is consumed, and the loop goes straight on to the next pair
               // without touching the counter.
               this.v1 = null;
               this.v2 = null;
            }

            // With one side empty, no pair can be formed, so drain subtracts the work it has
            // handled; if the count reaches zero, nothing arrived meanwhile and drain exits,
            // otherwise it loops again.
            if (empty1 || empty2) {
               missed = this.addAndGet(-missed);
               if (missed == 0) {
                  return;
               }
            }
         }

         queue1.clear();
         queue2.clear();
      }
   }

   public static final class EqualInnerObserver<T> implements Observer<T> {
      public final EqualSingle.EqualCoordinator<T> parent;
      public final SpscLinkedArrayQueue<T> queue;
      public final int index;
      public volatile boolean done;
      public Throwable error;

      public EqualInnerObserver(EqualSingle.EqualCoordinator<T> parent, int index, int bufferSize) {
         this.parent = parent;
         this.index = index;
         this.queue = new SpscLinkedArrayQueue(bufferSize);
      }

      @Override
      public void onSubscribe(Disposable disposable) {
         // Stores each source's disposable at its index, so disposing the coordinator cancels both
         // sources.
         this.parent.resources.setResource(this.index, disposable);
      }

      @Override
      public void onNext(T value) {
         this.queue.offer(value);
         this.parent.drain();
      }

      @Override
      public void onError(Throwable e) {
         // The error is written before the volatile done flag, so a drain that reads done as true
         // also sees the error.
         this.error = e;
         this.done = true;
         this.parent.drain();
      }

      @Override
      public void onComplete() {
         this.done = true;
         this.parent.drain();
      }
   }
}
