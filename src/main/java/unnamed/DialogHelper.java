/*
 * Two static helpers for UI code: one changes a dialog's message view, the other reads the
 * activity's subscription flag.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.cyledex.screenstream.ScreenStreamActivity;

public class DialogHelper {

    /**
     * Makes the links in a shown dialog's message clickable.
     */
    public static void activateAppLinkForDialog(Dialog dialog) {
        // Returns null when the dialog has no view with the platform's message id, in which case
        // nothing is changed.
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * The free edition: no drawing, and camera and stream controls off by default.
     */
    public static boolean isFeatureLimited(Context context) {
        // The context argument is not read; the answer comes only from the static flag.
        return !ScreenStreamActivity.IS_SUBSCRIBED;
    }
}
