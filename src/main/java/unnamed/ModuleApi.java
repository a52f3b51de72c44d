/*
 * Callback through which a Glide module adjusts options, given the context and a ModuleBuilder
 * that wraps Glide's builder.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Glide's AppliesOptions, taking the builder as a ModuleBuilder.
 */
public interface ModuleApi {
    void applyOptions(@NonNull Context context, @NonNull ModuleBuilder builder);
}
