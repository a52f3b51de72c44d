/*
 * Glide calls applyOptions with its GlideBuilder. The override wraps that builder in a new
 * ModuleBuilder and calls the ModuleApi version, so subclasses write only that one.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's app module base: Glide's builder is handed to the module's ModuleBuilder form.
 */
public abstract class ModuleBase extends AppGlideModule implements ModuleApi {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        applyOptions(context, new ModuleBuilder(builder));
    }
}
