/*
 * Hands back wrapped data through get and releases it with recycle; the factory builds wrappers
 * for the type it declares.
 */
package unnamed;

import androidx.annotation.NonNull;

/** Glide's DataRewinder: gives back the wrapped data. */
public interface Wrapper<T> {
    @NonNull
    T get();

    void recycle();

    interface WrapperFactory<T> {
        @NonNull
        Wrapper<T> create(@NonNull Object data);

        @NonNull
        Class<T> getType();
    }
}
