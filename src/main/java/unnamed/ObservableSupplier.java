package unnamed;

import io.reactivex.Observable;

/**
 * Supplies an {@link Observable}.
 */
public interface ObservableSupplier<T> {
    /**
     * Returns an Observable of T; nothing here requires a new stream per call.
     */
    Observable<T> get();
}
