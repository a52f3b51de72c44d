// Stand-in for the AppLovin SDK's expanded ad dialog (not served here): a dialog over the ad with a close button
// in its top end corner, created hidden and not clickable.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

public class AdDialog extends Dialog {
    public final FrameLayout content;
    public final SdkCore settings;
    public final SdkLogger logger;
    public View closeButton;

    public AdDialog(Context context, SdkCore sdk) {
        super(context);
        this.settings = sdk;
        this.logger = sdk.logger;
        content = new FrameLayout(context);
        setContentView(content);
    }

    /** Adds the close button, hidden; on a dialog that has one already, shows it at once and makes it clickable. */
    public static void createCloseButton(AdDialog dialog) {
        if (dialog.closeButton != null) {
            dialog.closeButton.setVisibility(View.VISIBLE);
            dialog.closeButton.setClickable(true);
            return;
        }
        ImageButton button = new ImageButton(dialog.getContext());
        button.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        button.setVisibility(View.INVISIBLE);
        button.setOnClickListener(v -> dialog.dismiss());
        button.setClickable(false);
        dialog.content.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.closeButton = button;
    }
}
