/*
 * Dialog listener that runs once the dialog is shown, which is when getButton can return its
 * buttons. It makes the positive button focusable and gives it focus, so remote or keyboard users
 * land on it.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.cyledex.screenstream.StartupSplashActivity;

/** Focuses the OK button so the dialog can be confirmed by key navigation. */
public class AudioPermissionShowListener implements DialogInterface.OnShowListener {
    public final StartupSplashActivity activity;
    public final AlertDialog dialog;

    public AudioPermissionShowListener(StartupSplashActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setFocusable(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
    }
}
