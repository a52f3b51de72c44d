package unnamed;

import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Glide's BaseRequestOptions, the type that options and request builders share; each subclass
 * returns its own type from the options it sets.
 */
public abstract class OptionsInterface<T extends OptionsInterface<T>> extends BaseRequestOptions {
}
