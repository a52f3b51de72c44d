/*
 * Implementers write load and still supply ResourceDecoder's handles. Glide calls decode, which
 * reaches load.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/** Glide's ResourceDecoder, whose decode step is load. */
public interface ImageLoader<T, Z> extends ResourceDecoder<T, Z> {

    Resource<Z> load(@NonNull T source, int width, int height, @NonNull Options options) throws IOException;

    @Override
    default Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options) throws IOException {
        return load(source, width, height, options);
    }
}
