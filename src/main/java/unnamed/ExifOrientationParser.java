/*
 * Glide header parser that answers only orientation queries, using the platform ExifInterface;
 * both getType overloads report UNKNOWN. The ByteBuffer overload wraps the buffer as a stream and
 * reuses the stream path, so both overloads read orientation the same way.
 */
package unnamed;

import android.media.ExifInterface;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the orientation using {@link ExifInterface}; image types are always reported as unknown.
 */
@RequiresApi(Build.VERSION_CODES.O_MR1)
public final class ExifOrientationParser implements ImageHeaderParser {
  @NonNull
  @Override
  public ImageType getType(@NonNull InputStream is) throws IOException {
    return ImageType.UNKNOWN;
  }

  @NonNull
  @Override
  public ImageType getType(@NonNull ByteBuffer byteBuffer) throws IOException {
    return ImageType.UNKNOWN;
  }

  @Override
  public int getOrientation(@NonNull InputStream is, @NonNull ArrayPool byteArrayPool)
      throws IOException {
    ExifInterface exif = new ExifInterface(is);
    // A missing tag defaults to ORIENTATION_NORMAL (1), whereas an explicit ORIENTATION_UNDEFINED
    // (0) is returned as -1.
    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    return orientation != ExifInterface.ORIENTATION_UNDEFINED ? orientation :
        -1;
  }

  @Override
  public int getOrientation(@NonNull ByteBuffer byteBuffer, @NonNull ArrayPool byteArrayPool)
      throws IOException {
    return getOrientation(ByteBufferUtil.toStream(byteBuffer), byteArrayPool);
  }
}
