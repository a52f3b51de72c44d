/*
 * Dialog click handler that resets the preferences through PreferenceActivity.resetPreferences and
 * then recreates the activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyledex.screenstream.PreferenceActivity;

/** "Yes" on the reset dialog: clears the settings and shows the screen anew with the defaults. */
public class ResetPrefsClickListener implements DialogInterface.OnClickListener {
    public final PreferenceActivity activity;

    public ResetPrefsClickListener(PreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PreferenceActivity.resetPreferences(activity);
        // The reset must come first, so that the rebuilt screen reads the restored values and not
        // the old ones.
        activity.recreate();
    }
}
