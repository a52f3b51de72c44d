/*
 * Turns the result of a token refresh into one listener call. An auth error is reported at once.
 * Otherwise a pool thread fetches the channel JSON, stores its stream key and name in
 * TwitchApiHelper's static fields, and posts success or the error text to the main looper. So
 * onSuccess runs only after those static fields are set.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * With a fresh Twitch token, gets the user's channel and its stream key (GET /kraken/channel), then tells the
 * listener on the main thread.
 */
public class TwitchIngestCallback implements AuthState.AuthStateAction {

    public final TwitchApiHelper.IngestCallback listener;

    public TwitchIngestCallback(TwitchApiHelper.IngestCallback listener) {
        this.listener = listener;
    }

    @Override
    public void execute(final String accessToken, String idToken, AuthorizationException exception) {
        final Handler main = new Handler(Looper.getMainLooper());
        // An auth failure is reported synchronously on the calling thread and is not posted to the
        // main looper.
        if (exception != null) {
            listener.onError(exception.getMessage());
            return;
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    JSONObject channel = TwitchApiHelper.get("/kraken/channel", accessToken);
                    // A missing key throws JSONException; if only "name" is missing, streamKey has
                    // already been overwritten.
                    TwitchApiHelper.streamKey = channel.getString("stream_key");
                    TwitchApiHelper.channel = channel.getString("name");
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into "null", so error is
                    // non-null on every failure and null below means success.
                    error = String.valueOf(e.getMessage());
                }
                final String errorMsg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorMsg == null) {
                            listener.onSuccess();
                        } else {
                            listener.onError(errorMsg);
                        }
                    }
                });
            }
        });
    }
}
