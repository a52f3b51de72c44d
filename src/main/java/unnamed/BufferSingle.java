/*
 * Collects every item from an observable source into one collection and emits it as a Single once
 * the source completes. For each subscriber, subscribeActual gets a new collection from
 * bufferSupplier and subscribes a BufferObserver to the source. That observer adds items to the
 * collection, hands it downstream on completion and drops it on error. get() offers the same
 * operation as an Observable through ObservableToList, using the same source and supplier.
 */
package unnamed;

import java.util.Collection;
import java.util.concurrent.Callable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.observable.ObservableToList;

public final class BufferSingle<T, U extends Collection<? super T>> extends Single<U> implements ObservableSupplier<U> {
   public final ObservableSource<T> source;
   public final Callable<U> bufferSupplier;

   public BufferSingle(ObservableSource<T> source, int capacityHint) {
      this.source = source;
      // Each call of this supplier yields a new ArrayList presized with capacityHint, so
      // subscribers never share a buffer.
      this.bufferSupplier = (Callable) Functions.createArrayList(capacityHint);
   }

   public BufferSingle(ObservableSource<T> source, Callable<U> bufferSupplier) {
      this.source = source;
      this.bufferSupplier = bufferSupplier;
   }

   @Override
   public Observable<U> get() {
      return new ObservableToList(this.source, this.bufferSupplier);
   }

   @Override
   public void subscribeActual(SingleObserver<? super U> observer) {
      Collection collection;
      try {
         // If the supplier fails or returns null, the observer still gets onSubscribe with an
         // empty disposable before onError, because a Single must signal onSubscribe first;
         // throwIfFatal rethrows fatal errors instead of forwarding them.
         Object value = this.bufferSupplier.call();
         ObjectHelper.requireNonNull(value, "The collectionSupplier returned a null collection. Null values are generally not allowed in 2.x operators and sources.");
         collection = (Collection) value;
      } catch (Throwable e) {
         Exceptions.throwIfFatal(e);
         observer.onSubscribe(EmptyDisposable.INSTANCE);
         observer.onError(e);
         return;
      }

      this.source.subscribe(new BufferSingle.BufferObserver(observer, collection));
   }

   public static final class BufferObserver<T, U extends Collection<? super T>> implements Observer<T>, Disposable {
      public final SingleObserver<? super U> downstream;
      public U buffer;
      public Disposable upstream;

      public BufferObserver(SingleObserver<? super U> downstream, U buffer) {
         this.downstream = downstream;
         this.buffer = buffer;
      }

      @Override
      public void onSubscribe(Disposable disposable) {
         // validate rejects a second onSubscribe and keeps the first upstream; downstream receives
         // this observer as its disposable, so dispose() reaches the source.
         if (DisposableHelper.validate(this.upstream, disposable)) {
            this.upstream = disposable;
            this.downstream.onSubscribe(this);
         }

      }

      @Override
      public void onNext(T value) {
         this.buffer.add(value);
      }

      @Override
      public void onError(Throwable e) {
         // The buffer is released on either terminal event; an empty source completes with an
         // empty collection.
         this.buffer = null;
         this.downstream.onError(e);
      }

      @Override
      public void onComplete() {
         U collection = this.buffer;
         this.buffer = null;
         this.downstream.onSuccess(collection);
      }

      @Override
      public void dispose() {
         this.upstream.dispose();
      }

      @Override
      public boolean isDisposed() {
         return this.upstream.isDisposed();
      }
   }
}
