/*
 * Dialog button handler that sets dontshowagain, opens the store page for this package through
 * AppLinkHelper, and then closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cyledex.screenstream.ScreenStreamActivity;

/** "Rate now": opens the app's store page and stops asking. */
public class RateNowListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final SharedPreferences.Editor editor;

    public RateNowListener(Context context, SharedPreferences.Editor editor) {
        this.context = context;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is committed first, so it is stored even if opening the store page throws.
        editor.putBoolean("dontshowagain", true).commit();
        AppLinkHelper.openAppPage(ScreenStreamActivity.getStoreName(), context, context.getPackageName());
        dialog.dismiss();
    }
}
