/*
 * Builds and shows the on-screen drawing mode as two overlay windows added through WindowManager:
 * a full-screen DrawingView layer and a small movable control bar with undo, pen/eraser, colour
 * and close buttons. run() inflates both views and keeps them in the service's overlayView and
 * chatView fields. It wires the button listeners to the DrawingView's public stroke state, then
 * adds the layer and the bar in that order. The pen colour is read from and saved to default
 * SharedPreferences under one key, so it carries across runs. Closing is handed to a
 * ScreenDrawingCloseTask posted on the service's main looper.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.cyledex.screenstream.free.R;
import com.cyledex.screenstream.service.ScreenStreamService;
import com.cyledex.screenstream.ui.DrawingView;
import com.cyledex.screenstream.ui.MovableLinearLayout;

public class ScreenDrawingOverlay implements Runnable {

    public final ScreenStreamService service;

    public ScreenDrawingOverlay(ScreenStreamService serviceIn) {
        service = serviceIn;
    }

    @Override
    public void run() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        LayoutInflater inflater = (LayoutInflater) service.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept on the service rather than in a local so the views outlive run() and stay reachable
        // through the service passed to the close task.
        service.overlayView = inflater.inflate(R.layout.dialog_screen_drawing, null);
        final DrawingView drawingView = (DrawingView) service.overlayView.findViewById(R.id.drawing_view);
        drawingView.setEraserSize(15.0F);
        drawingView.setPenSize(8.0F);
        // Red is used only when no colour has been saved yet; the colour dialog writes the same
        // key.
        drawingView.setPenColor(prefs.getInt("screen_drawing_pen_color_value", Color.RED));
        service.chatView = (MovableLinearLayout) inflater.inflate(R.layout.dialog_screen_drawing_control, null);
        final View undoButton = service.chatView.findViewById(R.id.undo_button);
        final View penButton = service.chatView.findViewById(R.id.pen_button);
        final View penColorButton = service.chatView.findViewById(R.id.pen_color_button);
        final View closeButton = service.chatView.findViewById(R.id.close_button);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // strokeIndex of -1 means nothing is left to undo, so extra taps do nothing.
                if (drawingView.strokeIndex >= 0) {
                    Bitmap bitmap = drawingView.bitmap;
                    // Clearing the bitmap and replaying history is the only way to drop a stroke.
                    // With strokeIndex 2, entries 0 and 1 are redrawn and the index becomes 1.
                    // With strokeIndex 0, the canvas ends up empty and the index becomes -1.
                    bitmap.eraseColor(0);
                    // redraw every stored stroke before the current stroke index
                    for (int i = 0; i < drawingView.strokeIndex; i++) {
                        DrawingView.Stroke entry = drawingView.strokes.get(i);
                        // The live width and transfer mode are saved for each entry and put back
                        // after drawing it. Replaying erase strokes or other widths therefore
                        // leaves the pen as the user set it.
                        float strokeWidth = drawingView.strokePaint.getStrokeWidth();
                        Xfermode xfermode = drawingView.strokePaint.getXfermode();
                        drawingView.strokePaint.setStrokeWidth(entry.strokeWidth);
                        drawingView.strokePaint.setColor(entry.color);
                        if (entry.erase) {
                            // CLEAR makes the path's pixels transparent, which is how eraser
                            // strokes are replayed onto the bitmap.
                            drawingView.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                        } else {
                            drawingView.strokePaint.setXfermode(null);
                        }
                        drawingView.canvas.drawPath(entry.path, drawingView.strokePaint);
                        // The colour comes back from penColor rather than from a saved value, so
                        // penColor must track the current pen colour.
                        drawingView.strokePaint.setColor(drawingView.penColor);
                        drawingView.strokePaint.setStrokeWidth(strokeWidth);
                        drawingView.strokePaint.setXfermode(xfermode);
                    }
                    drawingView.strokeIndex--;
                    // Only the bitmap changed, so the view is asked to redraw for the rebuilt
                    // strokes to become visible.
                    drawingView.invalidate();
                }
            }
        });
        penButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the mode the next tap switches to: an eraser icon while drawing,
                // a pen icon while erasing.
                if (drawingView.erasing) {
                    drawingView.setErase(false);
                    ((FloatingActionButton) v).setImageResource(R.drawable.ic_eraser_variant_grey600_36dp);
                } else {
                    drawingView.setErase(true);
                    ((FloatingActionButton) v).setImageResource(R.drawable.ic_edit_grey600_24dp);
                }
            }
        });
        penColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorDialogBuilder builder = new ColorDialogBuilder(service);
                builder.alertBuilder.setTitle(R.string.screen_drawing_choose_color);
                builder.sliderEnabled = false;
                builder.initialColors[0] = drawingView.getPenColor();
                builder.colorPickerView.setRenderer(SharedHelpers.rendererFor(ColorPickerView.WHEEL_TYPE.FLOWER));
                ColorSelectListener listener = new ColorSelectListener() {
                    @Override
                    public void onColorSelected(DialogInterface d, int selectedColor, Integer[] allColors) {
                        // Applies the colour to the live pen and persists it under the key read
                        // when run() starts; apply() writes asynchronously so the click thread is
                        // not blocked.
                        drawingView.setPenColor(selectedColor);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("screen_drawing_pen_color_value", selectedColor);
                        editor.apply();
                    }
                };
                builder.alertBuilder.setPositiveButton(R.string.dialog_ok, new PositiveButtonListener(builder, listener));
                Dialog dialog = builder.build();
                // The dialog is created from a service, which has no activity window to attach to.
                // Its window therefore gets the same overlay type as the drawing windows, and this
                // must be set before show().
                int windowType;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
                dialog.getWindow().setType(windowType);
                dialog.show();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close work is posted to the main looper rather than run inline, so it
                // executes after this click callback has returned.
                new Handler(service.getMainLooper()).post(new ScreenDrawingCloseTask(service));
            }
        });
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows instead of
        // TYPE_SYSTEM_ALERT; older releases lack that type.
        int layoutParamsType;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // This is the full-screen layer. TRANSLUCENT keeps uncovered pixels see-through, and
        // FLAG_NOT_FOCUSABLE keeps key input going to the app beneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(service.overlayView, params);
        params = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                layoutParamsType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With gravity TOP|LEFT, x and y are offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // position chat view to default position
        Rect r = new Rect();
        service.chatView.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        // Centres the bar horizontally and moves it toward the bottom: a 1080-wide frame and a
        // 400-wide bar give x = 340; bottom 1920, top 63 and height 200 give y = 1657.
        params.x = (r.right - r.left - service.chatView.getWidth()) / 2;
        params.y = r.bottom - statusBarHeight - service.chatView.getHeight();
        service.chatView.setAdditionalPlacement(1);
        // Added after the drawing layer so the bar's window stacks above it and stays tappable.
        wm.addView(service.chatView, params);
    }

}
