/*
 * Holds the renderer and camera until run, so the surface setup can be queued from one thread and
 * done on another.
 */
package unnamed;

import android.hardware.Camera;

/**
 * Runs on the GL thread: hands the camera's preview to the renderer's surface texture.
 */
public class SetCameraRunnable implements Runnable {

    public final CameraGlRenderer renderer;
    public final Camera camera;

    public SetCameraRunnable(CameraGlRenderer renderer, Camera camera) {
        this.renderer = renderer;
        this.camera = camera;
    }

    @Override
    public void run() {
        renderer.setUpSurfaceTexture(camera);
    }
}
