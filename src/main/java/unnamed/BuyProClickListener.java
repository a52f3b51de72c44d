/*
 * Dialog button handler that asks the activity to show the pro app offer with a null argument,
 * then dismisses the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyledex.screenstream.ScreenStreamActivity;

public final class BuyProClickListener implements DialogInterface.OnClickListener {
    public final ScreenStreamActivity activity;

    public BuyProClickListener(final ScreenStreamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.showBuyProApp(null);
        dialogInterface.dismiss();
    }
}
