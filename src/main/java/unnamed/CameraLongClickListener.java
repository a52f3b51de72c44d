/*
 * Turns a long press on the movable preview into a camera switch through the service, but only
 * when the layout's position helper reports no drag in progress.
 */
package unnamed;

import android.view.View;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.ui.MovableLinearLayout;

/**
 * A long press on the camera preview switches between the front and back camera, unless it ends
 * a drag of the preview window.
 */
public class CameraLongClickListener implements View.OnLongClickListener {

    public final ScreenStreamService service;
    public final MovableLinearLayout layout;

    public CameraLongClickListener(ScreenStreamService service, MovableLinearLayout layout) {
        this.service = service;
        this.layout = layout;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the press unconsumed, so the drag ends without a camera switch.
        if (layout.positionHelper.isDragging) {
            return false;
        }
        // The tap that follows must not also cycle the preview size.
        layout.setActionUpConsumed(true);
        ScreenStreamService.switchCamera(service);
        return true;
    }
}
