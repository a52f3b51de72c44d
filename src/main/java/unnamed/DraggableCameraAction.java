package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Action-up callback of the camera preview window. DraggableOverlay reads its service to cycle
 * the camera size on a tap without drag.
 */
public class DraggableCameraAction extends DraggableOverlay.DragCallback {

    public final ScreenStreamService service;

    public DraggableCameraAction(ScreenStreamService service) {
        this.service = service;
    }
}
