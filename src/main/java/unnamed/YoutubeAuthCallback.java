package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import io.vallelin.locs.R;

/**
 * With fresh Google tokens, creates and binds the YouTube broadcast and stream (YoutubeLiveHelper.createLiveBroadcast)
 * off the main thread, then tells the listener on the main thread.
 */
public class YoutubeAuthCallback implements AuthState.AuthStateAction {

    public final Context context;
    public final YoutubeLiveHelper.StatusCallback listener;

    public YoutubeAuthCallback(Context context, YoutubeLiveHelper.StatusCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException exception) {
        if (exception != null) {
            listener.onError(exception.getMessage());
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... tokens) {
                try {
                    Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod());
                    credential.setAccessToken(tokens[0]);
                    YouTube.Builder builder = new YouTube.Builder(AppContext.newHttpTransport(), new DefaultJsonFactory(), credential);
                    builder.applicationName = context.getString(R.string.app_name);
                    if (YoutubeLiveHelper.broadcastTitle == null) {
                        YoutubeLiveHelper.broadcastTitle = builder.applicationName;
                    }
                    YoutubeLiveHelper.createLiveBroadcast(new YouTube(builder));
                    return null;
                } catch (Exception e) {
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    listener.onSuccess();
                } else {
                    listener.onError(error);
                }
            }
        }.execute(accessToken);
    }
}
