/*
 * Keeps the camera preview in shape: setting a ratio asks for a new layout, and measuring then
 * derives the height from the given width.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A frame whose height follows its width at the camera preview's aspect ratio. */
public class CameraContainer extends FrameLayout {
    public double aspectRatio;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        aspectRatio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero, the default before setAspectRatio, leaves the parent's height spec as
        // it is. With width 1080 and ratio 0.5625, the height is exactly 1920.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
