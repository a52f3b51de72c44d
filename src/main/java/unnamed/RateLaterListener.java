/*
 * Dialog button handler that sets launch_count back to zero and date_firstlaunch to now, then
 * closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** "Later": counts launches and days again from now. */
public class RateLaterListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;

    public RateLaterListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, so the reset is stored before the dialog is dismissed.
        editor.putLong("launch_count", 0).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        dialog.dismiss();
    }
}
