/*
 * Receives the dialog, the chosen colour and every colour slot.
 */
package unnamed;

import android.content.DialogInterface;

public interface ColorSelectListener {
    void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
