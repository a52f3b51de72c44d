/*
 * Keeps static, shared state for the open camera along with the rotation math its preview needs;
 * shortSide and longSide start as a 9 by 16 shape.
 */
package unnamed;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/** The camera the main screen holds open and its preview size. */
public class CameraState {
    public static Camera camera;
    public static int cameraId;
    public static Camera.Size preferredVideoSize;
    public static int shortSide = 9;
    public static int longSide = 16;

    /** The preview rotation that makes the camera's picture upright on the activity's display. */
    public static int getDisplayRotation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        // Front cameras are mirrored, so the sum is turned back: orientation 270 on an upright
        // display gives 90. A back camera at 90 on a display turned 90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
