package unnamed;

/**
 * Yields false at the first item the predicate rejects and true on completion otherwise; an empty
 * source gives true.
 */
public final class AllMatchSingle<T> extends SingleBase<Boolean> implements TaskSupplier<Boolean> {
    public final FlowableSource<T> source;

    public final ItemPredicate<? super T> predicate;

    public AllMatchSingle(FlowableSource<T> source, ItemPredicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public RxStream<Boolean> get() {
        return new AllMatchObservable<>(source, predicate);
    }

    @Override
    public void subscribeActual(SingleResultObserver<? super Boolean> observer) {
        source.subscribe(new AllMatchObserver<T>(observer, predicate));
    }

    public static final class AllMatchObserver<T> implements Observer<T>, Disposable {

        public final SingleResultObserver<? super Boolean> downstream;

        public final ItemPredicate<? super T> predicate;

        public Disposable upstream;

        public boolean done;

        public AllMatchObserver(SingleResultObserver<? super Boolean> downstream, ItemPredicate<? super T> predicate) {
            this.downstream = downstream;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onNext(T t) {
            // After a failed match further items are ignored, since upstream may still deliver
            // some after dispose.
            if (done) {
                return;
            }

            boolean b;
            try {
                b = predicate.test(t);
            } catch (Throwable ex) {
                // Fatal errors are rethrown; any other predicate failure disposes upstream and
                // ends with an error.
                Checks.throwIfFatal(ex);
                upstream.dispose();
                onError(ex);
                return;
            }
            if (!b) {
                done = true;
                upstream.dispose();
                downstream.onSuccess(false);
            }
        }

        @Override
        public void onError(Throwable t) {
            // A second terminal event goes to Checks.reportError, so downstream sees exactly one
            // result.
            if (done) {
                Checks.reportError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onSuccess(true);
        }
    }
}
