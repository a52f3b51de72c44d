/*
 * Moves an overlay view shown through the WindowManager as the user drags it, and saves its
 * position in the default shared preferences under keys built from storageKey. attachToView must
 * run before any touch: it measures the visible display frame into screenWidth and screenHeight
 * and takes the window manager and layout params that onTouch then reads and updates. onTouch
 * clamps the position on touch-down and moves the window by each pointer delta. It forwards events
 * to the view, which must implement TouchHandler. loadSavedPosition reads back the coordinates
 * that onTouch stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.cyledex.screenstream.service.ScreenStreamService;

public class DraggableOverlay {

    public static abstract class DragCallback {}

    public interface TouchHandler {
        boolean handleTouch(MotionEvent motionEvent);
    }

    public Context context;
    /**
     * When non-null, onTouch casts it to DraggableCameraAction on a tap, so any other subclass
     * fails there with ClassCastException.
     */
    public DragCallback dragCallback;

    /**
     * Inserted into the preference keys movable_layout_<key>_x and movable_layout_<key>_y; when
     * null, no position is saved and loadSavedPosition returns null.
     */
    public String storageKey;
    /**
     * Read only by attachToView; any value other than 1 or 2 leaves the layout position as it is.
     */
    public int gravity;
    public WindowManager windowManager;

    public WindowManager.LayoutParams layoutParams;

    /**
     * downViewX and downViewY hold the window position at touch-down and are the origin of the 10
     * px drag threshold. lastViewX and lastViewY hold the position after the last applied move.
     * newX and newY are scratch values for the move being handled.
     */
    public int screenWidth, screenHeight,
                downViewX, newX, downViewY, newY,
                lastViewX, lastViewY;

    /**
     * Raw pointer coordinates at touch-down, reset after each applied move so the next delta is
     * measured from there.
     */
    public float downRawX, downRawY;

    /**
     * isDragging is recomputed on each move that changes the position and read on touch-up;
     * tapIgnored is cleared on touch-down and, when true, suppresses the tap action.
     */
    public boolean isDragging, tapIgnored;

    public DraggableOverlay(Context context) {
        this.context = context;
    }

    /**
     * Returns whatever the view's handleTouch returns for the event, except a touch-up that ends a
     * drag, which is consumed with true and not passed on.
     */
    public boolean onTouch(View view, MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                isDragging = false;
                tapIgnored = false;

                // Clamps the window into [0, screenWidth - width] and [0, screenHeight - height]
                // before recording it, so a position left off-screen is pulled back on the next
                // touch; for example, with screenWidth 1080 and view width 200, x 950 becomes 880.
                if (layoutParams.x < 0) {
                    layoutParams.x = 0;
                }
                if (layoutParams.x > screenWidth - view.getWidth()) {
                    layoutParams.x = screenWidth - view.getWidth();
                }

                if (layoutParams.y < 0) {
                    layoutParams.y = 0;
                }
                if (layoutParams.y > screenHeight - view.getHeight()) {
                    layoutParams.y = screenHeight - view.getHeight();
                }

                downViewX = layoutParams.x;
                downViewY = layoutParams.y;

                lastViewX = downViewX;
                lastViewY = downViewY;

                downRawX = event.getRawX();
                downRawY = event.getRawY();

                return ((TouchHandler) view).handleTouch(event);
            }

            case MotionEvent.ACTION_UP: {

                final boolean wasDragging = isDragging;

                if (!wasDragging) {
                    // A touch-up with no drag is a tap: if there is a callback and the tap is not
                    // suppressed, the camera size of the callback's service is cycled, and the
                    // event still goes to the view.
                    if (dragCallback != null && !tapIgnored) {
                        ScreenStreamService.cycleCameraSize(((DraggableCameraAction) dragCallback).service);
                    }
                    return ((TouchHandler) view).handleTouch(event);
                }

                return true;
            }

            case MotionEvent.ACTION_MOVE: {

                // The window follows the pointer's delta since the last applied move; for example,
                // lastViewX 100, downRawX 500 and raw x 530 give newX 130.
                newX = lastViewX + (int) (event.getRawX() - downRawX);
                newY = lastViewY + (int) (event.getRawY() - downRawY);

                if (!(newX == lastViewX && newY == lastViewY))
                {
                    // Moves shorter than 10 px from the touch-down position still count as a tap
                    boolean wasDragging = Math.abs(downViewX - newX) >= 10 ||
                                          Math.abs(downViewY - newY) >= 10;

                    // Measured from the touch-down position on every move, so moving back within
                    // 10 px of it turns the gesture back into a tap.
                    this.isDragging = wasDragging;

                    // Kept within the screen as on touch-down, so the position saved is the one shown.
                    newX = Math.min(Math.max(newX, 0), screenWidth - view.getWidth());
                    newY = Math.min(Math.max(newY, 0), screenHeight - view.getHeight());

                    // Store new position
                    if (isDragging) {
                        // The position is saved on every dragging move; the key format here must
                        // match the one in loadSavedPosition.
                        String key = this.storageKey;

                        if (context != null && key != null) {

                            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putInt(new StringBuilder("movable_layout_")
                                          .append(key).append("_x").toString(), newX);

                            editor.putInt("movable_layout_" + key + "_y", newY);
                            editor.apply();
                        }
                    }

                    layoutParams.x = newX;
                    layoutParams.y = newY;
                    windowManager.updateViewLayout(view, layoutParams);

                    // The raw origin moves to the current pointer so the next move adds only its
                    // own delta.
                    lastViewX = layoutParams.x;
                    lastViewY = layoutParams.y;
                    downRawX  = event.getRawX();
                    downRawY  = event.getRawY();
                }

                return ((TouchHandler) view).handleTouch(event);
            }

            default: {
                return ((TouchHandler) view).handleTouch(event);
            }
        }
    }

    /**
     * newX and newY are only tested for both being zero, which means no position was given; they
     * are not applied to layoutParams.
     */
    public void attachToView(Context context, View view, int newX, int newY) {

        Rect rectangle = new Rect();
        view.getWindowVisibleDisplayFrame(rectangle);

        this.screenHeight = rectangle.bottom - rectangle.top;
        this.screenWidth  = rectangle.right  - rectangle.left;

        // In a layout editor preview, only the screen size is recorded; windowManager and
        // layoutParams stay unset.
        if (!view.isInEditMode()) {

            this.windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            this.layoutParams  = ((WindowManager.LayoutParams) view.getLayoutParams());

            // Mode 1 centers the view horizontally, mode 2 vertically, unless a position was given
            if (gravity == 1 && newY == 0 && newX == 0) {

                // For example, screenWidth 1080 and view width 200 give x 440.
                layoutParams.x = (screenWidth - view.getWidth()) / 2;

                windowManager.updateViewLayout(view, layoutParams);
            }
            else if (gravity == 2 && newY == 0 && newX == 0) {
                layoutParams.y = (screenHeight - view.getHeight()) / 2;
                windowManager.updateViewLayout(view, layoutParams);
            }
        }
    }

    /**
     * Returns null when there is no context, no storageKey, or neither key is stored; if only one
     * key exists, the other coordinate defaults to 0.
     */
    public Point loadSavedPosition() {

        Point point = null;

        if (context != null && storageKey != null) {

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

            String keyOfX = "movable_layout_" + storageKey + "_x";
            String keyOfY = "movable_layout_" + storageKey + "_y";

            if (settings.contains(keyOfX) || settings.contains(keyOfY)) {

                point = new Point();

                int x = settings.getInt(keyOfX, 0);
                int y = settings.getInt(keyOfY, 0);

                // Kept within the screen; the view's size is not known before it is shown.
                DisplayMetrics screen = context.getResources().getDisplayMetrics();
                point.set(Math.min(Math.max(x, 0), screen.widthPixels), Math.min(Math.max(y, 0), screen.heightPixels));
            }
        }

        return point;
    }
}
