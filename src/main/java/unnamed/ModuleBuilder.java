/*
 * Holds one GlideBuilder, set once in the constructor, so other code can reach that builder
 * through this holder.
 */
package unnamed;

import com.bumptech.glide.GlideBuilder;

/**
 * The GlideBuilder that Glide is being built with (GlideBuilder itself is final).
 */
public final class ModuleBuilder {
    public final GlideBuilder builder;

    public ModuleBuilder(GlideBuilder builder) {
        this.builder = builder;
    }
}
