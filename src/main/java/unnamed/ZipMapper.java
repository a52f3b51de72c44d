/*
 * A Function that takes a List of sources and zips them with the mapper into one Observable,
 * without delaying errors and using the default buffer size.
 */
package unnamed;

import java.util.List;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class ZipMapper<T, R> implements Function {
    public final Function<? super Object[], ? extends R> mapper;

    public ZipMapper(Function<? super Object[], ? extends R> resultMapper) {
        this.mapper = resultMapper;
    }

    @Override
    public Object apply(Object sources) throws Exception {
        return Observable.zipIterable((List) sources, this.mapper, false, Observable.bufferSize());
    }
}
