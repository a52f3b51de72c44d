/*
 * Glide request builder whose option methods call the base builder and cast the result back to
 * this type, so chained calls keep the builder type. Listener registration appends to a list
 * created on first use. Both load overloads store the model and flag it as set without further
 * checks, and priority goes through setPriority with a true flag. Each option call returns
 * whatever builder the base returns, so callers must use the returned value, as CheckResult marks.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;

import java.util.ArrayList;

public class GlideRequestBuilder<TranscodeType> extends BaseRequestBuilder<TranscodeType> implements Cloneable {

    public GlideRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull
            Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface transform(@NonNull BitmapTransform transformation) {
        // The cast succeeds only if the base returns a GlideRequestBuilder and otherwise throws
        // ClassCastException; the same pattern repeats in every option override below.
        return (GlideRequestBuilder)super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface skipMemoryCache(boolean skip) {
        return (GlideRequestBuilder)super.skipMemoryCache(skip);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface centerCrop() {
        return (GlideRequestBuilder)super.centerCrop();
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface fitCenter() {
        return (GlideRequestBuilder)super.fitCenter();
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface centerInside() {
        return (GlideRequestBuilder)super.centerInside();
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface format(@NonNull DecodeFormat format) {
        return (GlideRequestBuilder)super.format(format);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface placeholder(@DrawableRes int resourceId) {
        return (GlideRequestBuilder)super.placeholder(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface error(@DrawableRes int resourceId) {
        return (GlideRequestBuilder)super.error(resourceId);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface dontAnimate() {
        return (GlideRequestBuilder)super.dontAnimate();
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestBuilder addListener (@Nullable RequestListener requestListener) {
        // A null listener is ignored and the builder is returned unchanged. The list is created on
        // first use, so requestListeners stays null until a listener is added, and adding the same
        // listener twice keeps it twice.
        if (requestListener != null) {
            if (this.requestListeners == null) {
                this.requestListeners = new ArrayList<>();
            }
            this.requestListeners.add(requestListener);
        }

        return this;
    }

    @CheckResult
    @Override
    public GlideRequestBuilder<TranscodeType> clone() {
        // Calls the base clone and narrows the result to this generic type; the cast is unchecked
        // for TranscodeType.
        return (GlideRequestBuilder) super.clone();
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (GlideRequestBuilder)super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface override(int width, int height) {
        return (GlideRequestBuilder)super.override(width, height);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface transform(@NonNull Transformation transformation) {
        return (GlideRequestBuilder)super.transform(transformation);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface set(@NonNull OptionKey option, @NonNull Object value) {
        return (GlideRequestBuilder)super.set(option, value);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface resourceClass(@NonNull Class resourceClass) {
        return (GlideRequestBuilder)super.resourceClass(resourceClass);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface diskCacheStrategy(@NonNull DiskStrategy strategy) {
        return (GlideRequestBuilder)super.diskCacheStrategy(strategy);
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestBuilder load(@Nullable Object model) {
        // modelSet becomes true even when model is null, so a null model still counts as set; no
        // option is applied here.
        this.model = model;
        this.modelSet = true;
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestBuilder load(@Nullable String string) {
        // Same as the Object overload: the string is stored as is, with no parsing at this point.
        this.model = string;
        this.modelSet = true;
        return this;
    }

    @Override
    @NonNull
    @CheckResult
    public BaseRequestBuilder applyOptions(@NonNull OptionsInterface options) {
        return (GlideRequestBuilder) super.applyOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface apply(@NonNull OptionsInterface options) {
        // apply goes through applyOptions rather than the base apply, so both methods here behave
        // the same.
        return (GlideRequestBuilder) super.applyOptions(options);
    }

    @Override
    @NonNull
    @CheckResult
    public OptionsInterface priority(@NonNull Priority priority) {
        // Calls setPriority with true as the second argument instead of the base priority method,
        // then casts the result like the other options.
        return (GlideRequestBuilder) setPriority(priority, true);
    }
}
