/*
 * Comparator for lists of Camera.Size, so that sorting puts the smallest preview first.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera preview sizes by ascending pixel count, then by width.
 */
public class PreviewSizeComparator implements Comparator<Camera.Size> {

    public final Context context;

    public PreviewSizeComparator(Context context) {
        this.context = context;
    }

    @Override
    public int compare(Camera.Size a, Camera.Size b) {
        // The long casts keep the products from overflowing; for example, 1280x720 (921600) sorts
        // before 1920x1080 (2073600).
        int byArea = Long.compare((long) a.width * a.height, (long) b.width * b.height);
        return byArea != 0 ? byArea : Integer.compare(a.width, b.width);
    }
}
