/*
 * Dialog button handler that stores dontshowagain as true and then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/** "No thanks": never asks again. */
public class NoThanksListener implements DialogInterface.OnClickListener {
    public final SharedPreferences.Editor editor;

    public NoThanksListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, so the flag is stored before the dialog goes away.
        editor.putBoolean("dontshowagain", true).commit();
        dialog.dismiss();
    }
}
