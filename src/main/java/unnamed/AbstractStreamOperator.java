/*
 * Base for RxJava operators that emit U values built from an upstream source of T values.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public abstract class AbstractStreamOperator<T, U> extends Observable<U> {
    public final ObservableSource<T> source;

    public AbstractStreamOperator(ObservableSource<T> source) {
        this.source = source;
    }
}
