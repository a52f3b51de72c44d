/*
 * Glide request builder kept as plain state: options come from OptionsInterface, the model and
 * listeners from load and addListener. Nothing reaches Glide until build, which asks the request
 * manager for a builder of transcodeClass and applies these options. It then adds the listeners in
 * the order they were given and loads the model only if load was called.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Glide's RequestBuilder: the model, listeners and options of a request; build() makes the Glide
 * request that carries them.
 */
public class BaseRequestBuilder<TranscodeType> extends OptionsInterface<BaseRequestBuilder<TranscodeType>> {
    public final RequestManager requestManager;
    public final Class<TranscodeType> transcodeClass;
    public Object model;
    /**
     * Kept apart from model so that load(null) is passed on as an explicit null model; build loads
     * a model only when load was called.
     */
    public boolean modelSet;
    public List<RequestListener> requestListeners;

    public BaseRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
            @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        // The request manager's own Glide and context serve the request that build() makes.
        this.requestManager = requestManager;
        this.transcodeClass = transcodeClass;
    }

    @NonNull
    public OptionsInterface transform(@NonNull BitmapTransform transformation) {
        // The cast picks the Glide transform overload and avoids calling this method again.
        return (OptionsInterface) transform((Transformation) transformation);
    }

    @NonNull
    public OptionsInterface set(@NonNull OptionKey option, @NonNull Object value) {
        // Unwraps the OptionKey to the Glide Option it holds.
        return (OptionsInterface) set(option.option, value);
    }

    @NonNull
    public OptionsInterface resourceClass(@NonNull Class resourceClass) {
        return (OptionsInterface) decode(resourceClass);
    }

    @NonNull
    public OptionsInterface diskCacheStrategy(@NonNull DiskStrategy strategy) {
        return (OptionsInterface) diskCacheStrategy(strategy.strategy);
    }

    @NonNull
    public BaseRequestBuilder load(@Nullable Object model) {
        this.model = model;
        this.modelSet = true;
        return this;
    }

    @NonNull
    public BaseRequestBuilder load(@Nullable String string) {
        return load((Object) string);
    }

    @NonNull
    public BaseRequestBuilder addListener(@Nullable RequestListener requestListener) {
        // A null listener is ignored, and the list is created on the first real listener.
        if (requestListener != null) {
            if (requestListeners == null) {
                requestListeners = new ArrayList<>();
            }
            requestListeners.add(requestListener);
        }
        return this;
    }

    @NonNull
    public BaseRequestBuilder applyOptions(@NonNull OptionsInterface options) {
        return (BaseRequestBuilder) super.apply((BaseRequestOptions) options);
    }

    @NonNull
    public OptionsInterface apply(@NonNull OptionsInterface options) {
        return applyOptions(options);
    }

    /** Sets the priority; without force, a priority set before is kept. */
    @NonNull
    public OptionsInterface setPriority(@NonNull Priority priority, boolean force) {
        // With force false and a priority already set, this builder is returned unchanged.
        return force || !isPrioritySet() ? (OptionsInterface) super.priority(priority) : this;
    }

    @Override
    public BaseRequestBuilder<TranscodeType> clone() {
        BaseRequestBuilder<TranscodeType> result = (BaseRequestBuilder<TranscodeType>) super.clone();
        if (requestListeners != null) {
            // The clone gets its own list, so listeners added to one builder do not show up in the
            // other; the listeners themselves are shared.
            result.requestListeners = new ArrayList<>(requestListeners);
        }
        return result;
    }

    /** The Glide request for this model with these options and listeners. */
    @NonNull
    public RequestBuilder<TranscodeType> build() {
        // The options that this builder holds are applied onto a fresh Glide builder for
        // transcodeClass.
        RequestBuilder<TranscodeType> request = requestManager.as(transcodeClass).apply(this);
        if (requestListeners != null) {
            for (RequestListener listener : requestListeners) {
                request = request.addListener(listener);
            }
        }
        // Without a load call the request has no model of its own.
        return modelSet ? request.load(model) : request;
    }
}
