/*
 * Dialog listener that runs when the audio notice closes in any way and passes control to the
 * splash activity's permission request.
 */
package unnamed;

import android.content.DialogInterface;

import com.cyledex.screenstream.StartupSplashActivity;

/** Closing the audio notice asks for the audio permission (code 2). */
public class AudioPermissionDismissListener implements DialogInterface.OnDismissListener {
    public final StartupSplashActivity activity;

    public AudioPermissionDismissListener(StartupSplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        StartupSplashActivity.requestAudioPermission(activity);
    }
}
