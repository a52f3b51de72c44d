/*
 * Holds one Glide Option, typed by its value type, fixed at construction.
 */
package unnamed;

import com.bumptech.glide.load.Option;

/** A Glide Option (a final class) as options set it. */
public final class OptionKey<T> {
    public final Option<T> option;

    public OptionKey(Option<T> option) {
        this.option = option;
    }
}
