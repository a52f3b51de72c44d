/*
 * Captures the renderer and filter, so the swap can be queued from one thread and done by
 * whichever thread runs it.
 */
package unnamed;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Runs on the GL thread: replaces the renderer's effect filter.
 */
public class SetFilterRunnable implements Runnable {

    public final CameraGlRenderer renderer;
    public final GPUImageFilter filter;

    public SetFilterRunnable(CameraGlRenderer renderer, GPUImageFilter filter) {
        this.renderer = renderer;
        this.filter = filter;
    }

    @Override
    public void run() {
        renderer.setFilter(filter);
    }
}
