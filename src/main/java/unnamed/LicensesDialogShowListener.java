/*
 * Runs once the dialog shows, by which time AlertDialog has created its buttons; making the
 * positive button focusable first lets requestFocus take effect.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Focuses the OK button so the dialog can be confirmed by key navigation. */
public class LicensesDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public LicensesDialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }
}
