/*
 * Removes the overlay window first, then the chat bar. Each service field is cleared right after
 * its removal attempt, whether or not the removal succeeded.
 */
package unnamed;

import android.view.View;
import android.view.WindowManager;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Removes the screen drawing windows (the canvas in overlayView and its control bar in chatView)
 * and clears both fields. A window that is not attached is skipped.
 */
public class ScreenDrawingCloseTask implements Runnable {

    public final ScreenStreamService service;

    public ScreenDrawingCloseTask(ScreenStreamService service) {
        this.service = service;
    }

    @Override
    public void run() {
        WindowManager wm = (WindowManager) service.getSystemService(ScreenStreamService.WINDOW_SERVICE);
        remove(wm, service.overlayView);
        service.overlayView = null;
        remove(wm, service.chatView);
        service.chatView = null;
    }

    private static void remove(WindowManager wm, View view) {
        if (view != null) {
            try {
                wm.removeView(view);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }
}
