/*
 * Once the dialog is showing, makes its positive button focusable and moves focus to it.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Focuses the OK button so the dialog can be confirmed by key navigation. */
public class AboutDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public AboutDialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // AlertDialog creates its buttons only when it is shown, which is why this runs in onShow.
        // The button is made focusable first because requestFocus has no effect on a view that
        // cannot take focus.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }
}
