package unnamed;

/**
 * Supplies an {@link RxStream}.
 */
public interface TaskSupplier<T> {
    /**
     * Returns an RxStream of T; nothing here requires a new stream per call.
     */
    RxStream<T> get();
}
