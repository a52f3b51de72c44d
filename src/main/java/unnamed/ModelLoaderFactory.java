/*
 * Lets factories be written against a LoaderRegistry. Glide calls build(MultiModelLoaderFactory),
 * which wraps Glide's factory in a new LoaderRegistry and hands it to build(LoaderRegistry).
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/**
 * Glide's ModelLoaderFactory, whose loaders are built from a LoaderRegistry. Factories write the
 * build step as build or as buildLoadData; each form calls the other, so a factory writes one.
 */
public interface ModelLoaderFactory<T, Y> extends com.bumptech.glide.load.model.ModelLoaderFactory<T, Y> {

    /**
     * A factory must override at least one of build(LoaderRegistry) and buildLoadData, since each
     * default only forwards to the other.
     */
    default ModelLoader<T, Y> build(LoaderRegistry registry) {
        return buildLoadData(registry);
    }

    default ModelLoader<T, Y> buildLoadData(LoaderRegistry registry) {
        return build(registry);
    }

    @NonNull
    @Override
    default ModelLoader<T, Y> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return build(new LoaderRegistry(multiFactory));
    }

    @Override
    default void teardown() {
        // Nothing is held.
    }
}
