/*
 * Wraps a ColorPickerView in an AlertDialog.Builder; the builder and the initial colours are set
 * up before build is called.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.flask.colorpicker.ColorPickerView;

/** Builds the colour picker dialog: the picker view in an alert dialog, opened on the first initial colour. */
public class ColorDialogBuilder {
    public final AlertDialog.Builder alertBuilder;
    public final ColorPickerView colorPickerView;
    public boolean sliderEnabled = true;
    public final Integer[] initialColors = new Integer[]{null, null, null, null, null};

    public ColorDialogBuilder(Context context) {
        alertBuilder = new AlertDialog.Builder(context);
        colorPickerView = new ColorPickerView(context);
    }

    public Dialog build() {
        // Only the first of the five slots is read; when it is null, the picker keeps its own
        // starting colour. Each build sets the same view again.
        if (initialColors[0] != null) {
            colorPickerView.setInitialColor(initialColors[0]);
        }
        alertBuilder.setView(colorPickerView);
        return alertBuilder.create();
    }
}
