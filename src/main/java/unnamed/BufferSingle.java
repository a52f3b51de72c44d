package unnamed;

import java.util.Collection;
import java.util.concurrent.Callable;

/**
 * Collects every item into one collection and emits it as a single value when the source
 * completes.
 */
public final class BufferSingle<T, U extends Collection<? super T>> extends SingleBase<U> implements TaskSupplier<U> {
   public final FlowableSource<T> source;
   public final Callable<U> bufferSupplier;

   public BufferSingle(FlowableSource<T> source, int capacityHint) {
      this.source = source;
      this.bufferSupplier = Functions.createCollectionSupplier(capacityHint);
   }

   public BufferSingle(FlowableSource<T> source, Callable<U> bufferSupplier) {
      this.source = source;
      this.bufferSupplier = bufferSupplier;
   }

   @Override
   public RxStream<U> get() {
      return new BufferObservable(this.source, this.bufferSupplier);
   }

   @Override
   public void subscribeActual(SingleObserver<? super U> observer) {
      Collection collection;
      try {
         // The supplier must return non-null. A failure or a null result is delivered as an error
         // without subscribing to the source.
         Object value = this.bufferSupplier.call();
         ObjectHelper.requireNonNull(value, "The collectionSupplier returned a null collection. Null values are generally not allowed in 2.x operators and sources.");
         collection = (Collection) value;
      } catch (Throwable e) {
         ErrorReporter.report(e);
         // onSubscribe is sent first so the observer receives its signals in the required order.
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
         // The buffer reference is dropped on termination, so the partial collection is released.
         this.buffer = null;
         this.downstream.onError(e);
      }

      @Override
      public void onComplete() {
         // The collection is handed downstream and then released here.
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
