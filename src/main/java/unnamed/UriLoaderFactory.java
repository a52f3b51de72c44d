/*
 * Holds the shared Glide loader that passes a Uri model through unchanged.
 */
package unnamed;

import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.UnitModelLoader;

public final class UriLoaderFactory {
    /** Glide's UnitModelLoader: loads a Uri as itself. */
    public static final ModelLoader<Uri, Uri> DEFAULT = UnitModelLoader.getInstance();
}
