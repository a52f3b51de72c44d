/*
 * Wraps one Glide DiskCacheStrategy, fixed at construction, so options can pass it around.
 */
package unnamed;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/** The Glide DiskCacheStrategy that options set. */
public final class DiskStrategy {
    public final DiskCacheStrategy strategy;

    public DiskStrategy(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
