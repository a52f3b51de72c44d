/*
 * Glide request options with a lock of their own. Every setter goes through checkUnlocked, so a
 * locked instance throws IllegalStateException rather than change. clone always returns an
 * unlocked copy, and snapshot locks that copy, which leaves a frozen view while the original stays
 * editable.
 */
package unnamed;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.BaseRequestOptions;

import java.lang.reflect.InvocationTargetException;

/**
 * Glide's RequestOptions: a set of options that a request applies. Once locked, the setters
 * below refuse any change until unlock().
 */
public class BaseOptions extends OptionsInterface<BaseOptions> {
    /**
     * Set only by lock and snapshot, and cleared by unlock and clone; checkUnlocked reads it
     * before every change.
     */
    public boolean isLocked;

    /** The options of a signed-in user's profile picture: cropped to a circle. */
    @NonNull
    public static BaseOptions profileImageOptions() {
        // A new instance starts unlocked, so callers can keep adding to it.
        return (BaseOptions) new BaseOptions().circleCrop();
    }

    @NonNull
    public OptionsInterface placeholderResource(@DrawableRes int resourceId) {
        return setPlaceholderId(resourceId);
    }

    @NonNull
    public OptionsInterface errorResource(@DrawableRes int resourceId) {
        return setErrorId(resourceId);
    }

    /** New options of this class with every option at its default. */
    @NonNull
    public OptionsInterface reset() {
        try {
            // Reflection needs a no-argument constructor in the runtime class; if it is missing or
            // fails, the error is wrapped in IllegalStateException.
            return getClass().getDeclaredConstructor().newInstance();
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                | NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public OptionsInterface unlock() {
        isLocked = false;
        return this;
    }

    @NonNull
    @Override
    public OptionsInterface lock() {
        // Only this flag is set; nothing else about the options changes.
        isLocked = true;
        return this;
    }

    @Override
    public OptionsInterface clone() {
        BaseOptions result = (BaseOptions) super.clone();
        // Copies start unlocked even when the source is locked, which is what snapshot relies on
        // before it locks the copy.
        result.isLocked = false;
        return result;
    }

    /** Loads only what is already cached. */
    @NonNull
    public OptionsInterface setOnlyFromCache(boolean value) {
        // Like every setter below, this throws when locked, because checkUnlocked runs before the
        // Glide setter.
        return (OptionsInterface) checkUnlocked().onlyRetrieveFromCache(value);
    }

    /** A locked copy of these options. */
    @NonNull
    public OptionsInterface snapshot() {
        return ((BaseOptions) clone()).lock();
    }

    @NonNull
    public OptionsInterface copy() {
        return clone();
    }

    @NonNull
    public OptionsInterface setTransform(@NonNull BitmapTransform transformation) {
        return setTransformation(transformation);
    }

    @NonNull
    public OptionsInterface setPlaceholderId(@DrawableRes int placeholderId) {
        return (OptionsInterface) checkUnlocked().placeholder(placeholderId);
    }

    @NonNull
    public OptionsInterface setFormat(@NonNull DecodeFormat format) {
        return (OptionsInterface) checkUnlocked().format(format);
    }

    /** Drops every transformation set so far. */
    @NonNull
    public OptionsInterface clearTransformations() {
        return (OptionsInterface) checkUnlocked().dontTransform();
    }

    @NonNull
    public OptionsInterface setErrorId(@DrawableRes int errorId) {
        return (OptionsInterface) checkUnlocked().error(errorId);
    }

    @NonNull
    public OptionsInterface setSkipCache(boolean flag) {
        return (OptionsInterface) checkUnlocked().skipMemoryCache(flag);
    }

    @NonNull
    public OptionsInterface setOverrideSize(int overrideWidth, int overrideHeight) {
        return (OptionsInterface) checkUnlocked().override(overrideWidth, overrideHeight);
    }

    @NonNull
    public OptionsInterface setTransformation(@NonNull Transformation transformation) {
        return (OptionsInterface) checkUnlocked().transform(transformation);
    }

    @NonNull
    public OptionsInterface setOption(@NonNull OptionKey key, @NonNull Object value) {
        return (OptionsInterface) checkUnlocked().set(key.option, value);
    }

    @NonNull
    public OptionsInterface setResourceClass(@NonNull Class resourceClass) {
        return (OptionsInterface) checkUnlocked().decode(resourceClass);
    }

    @NonNull
    public OptionsInterface setStrategy(@NonNull DiskStrategy strategy) {
        return (OptionsInterface) checkUnlocked().diskCacheStrategy(strategy.strategy);
    }

    @NonNull
    public BaseOptions applyOptions(@NonNull OptionsInterface<?> options) {
        return (BaseOptions) checkUnlocked().apply((BaseRequestOptions) options);
    }

    /** Sets the priority; without force, a priority set before is kept. */
    @NonNull
    public OptionsInterface set(@NonNull Priority priority, boolean force) {
        // The lock check runs even when the priority would be kept, so set with force false still
        // throws on locked options.
        checkUnlocked();
        // With force false and a priority already set, this object is returned unchanged.
        return force || !isPrioritySet() ? (OptionsInterface) super.priority(priority) : this;
    }

    @NonNull
    public OptionsInterface setPriority(@NonNull Priority priority) {
        return set(priority, true);
    }

    private BaseOptions checkUnlocked() {
        if (isLocked) {
            throw new IllegalStateException("You cannot modify locked options, consider clone()");
        }
        return this;
    }
}
