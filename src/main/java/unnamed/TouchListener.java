/*
 * Changes the camera zoom by one step per two-finger move event. It stores the distance between
 * the first two pointers in lastSpacing, compares each move's distance with it, and clamps the
 * result between 0 and getMaxZoom.
 */
package unnamed;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

/** Two fingers zoom the camera: spreading zooms in, pinching zooms out. */
public class TouchListener implements View.OnTouchListener {
    public final Context context;
    public final Camera camera;
    public float lastSpacing;

    public TouchListener(Context context, Camera camera) {
        this.context = context;
        this.camera = camera;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Fewer than two pointers resets lastSpacing, so the next gesture starts clean. Returning
        // false leaves the event to other handlers.
        if (camera == null || event.getPointerCount() < 2) {
            lastSpacing = 0;
            return false;
        }
        float spacing = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        // lastSpacing of 0 marks the first event of a gesture, which only records the distance.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && lastSpacing > 0) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                // For example, lastSpacing 200 and spacing 230 add one step, and 180 removes one.
                // At the maximum zoom, the clamp keeps the value unchanged.
                int zoom = parameters.getZoom() + (spacing > lastSpacing ? 1 : spacing < lastSpacing ? -1 : 0);
                parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
                camera.setParameters(parameters);
            }
        }
        lastSpacing = spacing;
        return true;
    }
}
