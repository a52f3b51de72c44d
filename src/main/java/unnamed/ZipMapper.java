package unnamed;

import java.util.List;

/**
 * Zips a list of sources into one stream combined by mapper.
 */
public final class ZipMapper<T, R> implements ResultMapper {
    public final ResultMapper<? super Object[], ? extends R> mapper;

    public ZipMapper(ResultMapper<? super Object[], ? extends R> resultMapper) {
        this.mapper = resultMapper;
    }

    @Override
    public Object apply(Object sources) throws Exception {
        // Input must be a List, or the cast throws; the default buffer size is used.
        return RxStream.zipIterable((List) sources, this.mapper, false, RxStream.bufferSize());
    }
}
