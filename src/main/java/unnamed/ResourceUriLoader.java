package unnamed;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import java.io.InputStream;

/**
 * A wrapper to resolve resource ids to Uris and delegate to a Uri loader.
 *
 * @param <Data> The type of data the delegate Uri loader loads.
 */
public class ResourceUriLoader<Data> implements ModelLoader {

  public final Resources resources;
  public final ModelLoader<Uri, Data> uriLoader;

  public ResourceUriLoader(Resources resources,
      ModelLoader<Uri, Data> uriLoader) {
    this.resources = resources;
    this.uriLoader = uriLoader;
  }

  @Override
  public LoadData buildLoadData(@NonNull Object model, int width, int height,
      @NonNull Options options) {
    // The model must be an Integer; a null model throws on unboxing, and another type throws
    // ClassCastException.
    int resId = (Integer) model;
    Uri uri = null;
    try {
      uri = Uri.parse(
          ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + resources
              .getResourcePackageName(resId) + '/' + resources.getResourceTypeName(
              resId) + '/' + resources.getResourceEntryName(resId));
    } catch (Resources.NotFoundException e) {
      // The warning is logged only when the "ResourceLoader" tag is loggable at WARN; either way,
      // uri stays null.
      if (Log.isLoggable("ResourceLoader", Log.WARN)) {
        Log.w("ResourceLoader", "Received invalid resource id: " + model, e);
      }
    }
    // An unknown id yields null; otherwise the delegate builds the load data with the same size
    // and options.
    return uri != null ? uriLoader.buildLoadData(uri, width, height, options) : null;
  }

  @Override
  public boolean handles(@NonNull Object model) {
    // Every model is accepted here, so a non-Integer model fails only later, at the cast in
    // buildLoadData.
    return true;
  }

  /**
   * Factory for loading {@link AssetFileDescriptor}s from Android resource ids.
   */
  public static final class AssetFileDescriptorFactory implements
      ModelLoaderFactory<Integer, AssetFileDescriptor> {
    public final Resources resources;

    public AssetFileDescriptorFactory(Resources resources) {
      this.resources = resources;
    }

    @Override
    public ModelLoader<Integer, AssetFileDescriptor> buildLoadData(LoaderRegistry registry) {
      // The registry supplies the loader that turns Uris into AssetFileDescriptors, and the stored
      // resources resolve ids for it.
      return new ResourceUriLoader<>(resources, registry.build(Uri.class, AssetFileDescriptor.class));
    }

  }

  /**
   * Factory for loading {@link InputStream}s from Android resource ids.
   */
  public static class StreamFactory implements
      ModelLoaderFactory<Integer, InputStream> {
    public final Resources resources;

    public StreamFactory(Resources resources) {
      this.resources = resources;
    }

    @NonNull
    @Override
    public ModelLoader<Integer, InputStream> buildLoadData(LoaderRegistry registry) {
      return new ResourceUriLoader<>(resources, registry.build(Uri.class, InputStream.class));
    }

  }

  /**
   * Factory for loading {@link ParcelFileDescriptor}s from Android resource ids.
   */
  public static class ParcelFileDescriptorFactory implements
      ModelLoaderFactory<Integer, ParcelFileDescriptor> {
    public final Resources resources;

    public ParcelFileDescriptorFactory(Resources resources) {
      this.resources = resources;
    }

    @NonNull
    @Override
    public ModelLoader<Integer, ParcelFileDescriptor> buildLoadData(LoaderRegistry registry) {
      return new ResourceUriLoader<>(resources, registry.build(Uri.class, ParcelFileDescriptor.class));
    }

  }

  /**
   * Factory for loading {@link Uri}s from integer resource ids.
   */
  public static class ResourceUriFactory implements
      ModelLoaderFactory<Integer, Uri> {
    public final Resources resources;

    public ResourceUriFactory(Resources resources) {
      this.resources = resources;
    }

    @NonNull
    @Override
    public ModelLoader<Integer, Uri> buildLoadData(LoaderRegistry registry) {
      // This factory does not consult the registry; UriLoaderFactory.DEFAULT becomes the delegate.
      return new ResourceUriLoader<>(resources, UriLoaderFactory.DEFAULT);
    }
  }
}
