/*
 * Holds one MultiModelLoaderFactory and forwards build calls to it unchanged, so callers get
 * Glide's loader for a given pair of model class and data class.
 */
package unnamed;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

/** Glide's MultiModelLoaderFactory: the loaders registered for a model and data class. */
public class LoaderRegistry {
    public final MultiModelLoaderFactory factory;

    public LoaderRegistry(MultiModelLoaderFactory factory) {
        this.factory = factory;
    }

    @NonNull
    public <Model, Data> ModelLoader<Model, Data> build(@NonNull Class<Model> modelClass, @NonNull Class<Data> dataClass) {
        return factory.build(modelClass, dataClass);
    }
}
