/*
 * Show listener that moves focus to the dialog's negative button once the dialog is displayed.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cyledex.screenstream.PreferenceActivity;

/** Focuses the "No" button, so a reset needs a deliberate choice. */
public class ResetPrefsShowListener implements DialogInterface.OnShowListener {
    public final PreferenceActivity activity;
    public final AlertDialog dialog;

    public ResetPrefsShowListener(PreferenceActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // AlertDialog buttons exist only after show, which is why this runs in onShow. The button
        // is made focusable first because requestFocus fails on a view that cannot take focus.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setFocusable(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).requestFocus();
    }
}
