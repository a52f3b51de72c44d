/*
 * Holds the preview's GL pieces together; the renderer is built on the same filter instance, so
 * reassigning the filter field later does not reach the renderer.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The camera preview's GL view, its renderer and the effect filter it applies.
 */
public class CameraRenderer {

    public final Context context;
    public GLSurfaceView surfaceView;
    public GPUImageFilter filter = new GPUImageFilter();
    public CameraGlRenderer renderer = new CameraGlRenderer(filter);

    public CameraRenderer(Context context) {
        this.context = context;
    }
}
