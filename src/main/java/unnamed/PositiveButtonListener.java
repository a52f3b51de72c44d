/*
 * Dialog click handler that reads the picker's selected colour and passes it, together with the
 * builder's initialColors array, to the listener.
 */
package unnamed;

import android.content.DialogInterface;

/** OK on the colour picker: hands the chosen colour to the listener. */
public class PositiveButtonListener implements DialogInterface.OnClickListener {
    public final ColorDialogBuilder builder;
    public final ColorSelectListener listener;

    public PositiveButtonListener(ColorDialogBuilder builder, ColorSelectListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int selected = builder.colorPickerView.getSelectedColor();
        // Slot 0 is written before the call, so the listener finds the new colour in the array as
        // well.
        builder.initialColors[0] = selected;
        listener.onColorSelected(dialog, selected, builder.initialColors);
    }
}
