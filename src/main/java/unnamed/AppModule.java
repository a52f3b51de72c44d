/*
 * Abstract module base: manifest parsing reports enabled, and applyOptions leaves the builder
 * untouched unless overridden.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.NonNull;

public abstract class AppModule extends ModuleBase implements ModuleApi {
  public boolean isManifestParsingEnabled() {
    return true;
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull ModuleBuilder builder) {
    // Default empty impl, do nothing.
  }
}
