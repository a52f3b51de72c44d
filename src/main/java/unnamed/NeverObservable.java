package unnamed;

/**
 * A stream that never emits and never terminates.
 */
public final class NeverObservable extends RxStream<Object> {
    public static final RxStream<Object> INSTANCE;

    @Override
    public void subscribeActual(Observer<? super Object> observer) {
        // Subscribers receive only onSubscribe: no items and no completion.
        observer.onSubscribe(EmptyDisposable.NEVER);
    }

    static {
        INSTANCE = new NeverObservable();
    }
}
