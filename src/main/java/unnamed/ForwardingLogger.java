/*
 * Logs the sign-in outcome under the tag YoutubeApiHelper. Success logs
 * YoutubeLiveHelper.channelTitle as it reads at callback time, and failure logs the error message.
 */
package unnamed;

import android.util.Log;

/** A status callback that forwards the outcome to the log. */
public class ForwardingLogger extends YoutubeLiveHelper.StatusCallback {

    @Override
    public void onSuccess() {
        Log.i("YoutubeApiHelper", "Signed in as " + YoutubeLiveHelper.channelTitle);
    }

    @Override
    public void onError(String errorMsg) {
        Log.e("YoutubeApiHelper", "Sign-in refresh failed: " + errorMsg);
    }
}
