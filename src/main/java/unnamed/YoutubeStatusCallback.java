/*
 * Runs YouTube API work once tokens are known. A token error goes straight to the callback.
 * Otherwise an AsyncTask builds a client from the access token and calls work off the main thread.
 * It then reports success or the error text back on the main thread. Subclasses override work to
 * make other calls with the same flow.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import io.vallelin.locs.R;

/**
 * With fresh Google tokens, does its work off the main thread (here: loads the signed-in user's channel, title and
 * picture, shown on the main screen), then tells the status callback on the main thread; a token or API error goes
 * to its onError.
 */
public class YoutubeStatusCallback implements AuthState.AuthStateAction {

    public final Context context;
    public final YoutubeLiveHelper.StatusCallback callback;

    public YoutubeStatusCallback(Context context, YoutubeLiveHelper.StatusCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void execute(String accessToken, String idToken, AuthorizationException exception) {
        // A token failure returns at once, on the caller's thread, and no task is started.
        if (exception != null) {
            callback.onError(exception.getMessage());
            return;
        }
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... tokens) {
                try {
                    // The access token is sent as an Authorization bearer header; the id token
                    // takes no part in the request.
                    Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod());
                    credential.setAccessToken(tokens[0]);
                    YouTube.Builder builder = new YouTube.Builder(AppContext.newHttpTransport(), new DefaultJsonFactory(), credential);
                    builder.applicationName = context.getString(R.string.app_name);
                    work(new YouTube(builder));
                    return null;
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into "null", so every failure
                    // returns non-null text and is never taken for success.
                    return String.valueOf(e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(String error) {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        }.execute(accessToken);
    }

    // The API work done with the fresh token, off the main thread.
    protected void work(YouTube youtube) throws Exception {
        YouTube.Channels.List request = youtube.new Channels().new List("snippet");
        request.mine = true;
        // With several channels, the last channel's title and picture remain; with none, the
        // earlier values stay unchanged.
        for (Channel channel : request.execute().items) {
            YoutubeLiveHelper.channelTitle = channel.snippet.title;
            YoutubeLiveHelper.profileImageUrl = channel.snippet.thumbnailUrl;
        }
    }
}
