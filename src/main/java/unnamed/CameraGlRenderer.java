/*
 * Wraps the GPUImage renderer so the camera view can queue GL work and change the picture's
 * orientation.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * GPUImage renderer whose orientation is set through its fields and applied by
 * adjustImageScaling, and whose GL-thread queue is open to the service.
 */
public class CameraGlRenderer extends GPUImageRenderer {

    public boolean flipHorizontal;
    public boolean flipVertical;
    public Rotation rotation = Rotation.NORMAL;

    public CameraGlRenderer(GPUImageFilter filter) {
        super(filter);
    }

    @Override
    public void runOnDraw(Runnable runnable) {
        super.runOnDraw(runnable);
    }

    /**
     * Writing flipHorizontal, flipVertical or rotation changes nothing on screen until this call
     * passes all three to setRotation together.
     */
    public void adjustImageScaling() {
        setRotation(rotation, flipHorizontal, flipVertical);
    }
}
