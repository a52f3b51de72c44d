/*
 * Options builder whose overrides call the BaseOptions implementation and cast the result to
 * OptionsBuilder before returning it. Each cast throws ClassCastException if the superclass
 * returns another type. Only lock and setPriority depart from this pattern: lock sets the
 * inherited isLocked flag itself, and setPriority goes through set.
 */
package unnamed;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;

public final class OptionsBuilder extends BaseOptions implements Cloneable {

    @Override @CheckResult @NonNull
    public OptionsInterface reset() {
        // The returned object comes from the superclass; this override adds only the cast, and
        // callers see it as OptionsInterface.
        return (OptionsBuilder) super.reset();
    }

    @Override @CheckResult @NonNull
    public OptionsInterface unlock() {
        return (OptionsBuilder) super.unlock();
    }

    @Override @NonNull
    public OptionsInterface lock() {
        // Sets the inherited flag directly instead of delegating, and returns this same instance.
        isLocked = true;
        return this;
    }

    @CheckResult @Override
    public OptionsInterface clone() {
        // The object produced by the superclass clone must be an OptionsBuilder for the cast to
        // succeed.
        return (OptionsBuilder) super.clone();
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setOnlyFromCache(boolean value) {
        return (OptionsBuilder) super.setOnlyFromCache(value);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface snapshot() {
        return (OptionsBuilder) super.snapshot();
    }

    @NonNull @Override
    public OptionsInterface copy() {
        return (OptionsBuilder) super.copy();
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setTransform(@NonNull BitmapTransform transformation) {
        return (OptionsBuilder) super.setTransform(transformation);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setPlaceholderId(@DrawableRes int placeholderId) {
        return (OptionsBuilder) super.setPlaceholderId(placeholderId);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setFormat(@NonNull DecodeFormat format) {
        return (OptionsBuilder) super.setFormat(format);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface clearTransformations() {
        return (OptionsBuilder) super.clearTransformations();
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setErrorId(@DrawableRes int errorId) {
        return (OptionsBuilder) super.setErrorId(errorId);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setSkipCache(boolean flag) {
        return (OptionsBuilder) super.setSkipCache(flag);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setOverrideSize(int overrideWidth, int overrideHeight) {
        return (OptionsBuilder) super.setOverrideSize(overrideWidth, overrideHeight);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setTransformation(@NonNull Transformation transformation) {
        return (OptionsBuilder) super.setTransformation(transformation);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setOption(@NonNull OptionKey key, @NonNull Object value) {
        return (OptionsBuilder) super.setOption(key, value);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setResourceClass(@NonNull Class resourceClass) {
        return (OptionsBuilder) super.setResourceClass(resourceClass);
    }

    @CheckResult @NonNull @Override
    public OptionsInterface setStrategy(@NonNull DiskStrategy strategy) {
        return (OptionsBuilder) super.setStrategy(strategy);
    }

    /**
     * Unlike the other overrides, this one declares OptionsBuilder as its return type, so chained
     * calls keep the concrete type.
     */
    @CheckResult @NonNull @Override
    public OptionsBuilder applyOptions(@NonNull OptionsInterface<?> options) {
        return (OptionsBuilder) super.applyOptions(options);
    }

    /**
     * The priority goes through set with true as the second argument, not through a superclass
     * setPriority.
     */
    @NonNull @CheckResult @Override
    public OptionsInterface setPriority(@NonNull Priority priority) {
        return (OptionsBuilder) set(priority, true);
    }
}
