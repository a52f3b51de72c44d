/*
 * Runs one HTTP GET for the ingest list on a background thread and parses the body as JSON into
 * the static TwitchApiHelper.ingestsJson. It then reports on the UI thread through the callback.
 * The Boolean returned by doInBackground carries the outcome to onPostExecute, and errorMsg holds
 * the failure message between the two steps.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the Twitch ingest list into the shared TwitchApiHelper.ingestsJson field.
 */
public final class IngestListFetcher extends AsyncTask {
    public final TwitchApiHelper.IngestCallback callback;
    public String errorMsg;

    public IngestListFetcher(TwitchApiHelper.IngestCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(TwitchApiHelper.apiUrl() + "/kraken/ingests").addHeader("Accept", "application/vnd.twitchtv.v5+json").addHeader("Client-ID", "YOUR_TWITCH_CLIENT_ID").build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            String body = response.body().string();
            // Parsing happens before the assignment, so a malformed body throws and takes the
            // failure path without replacing the static field.
            TwitchApiHelper.ingestsJson = new JSONObject(body);
            response.close();
            return Boolean.TRUE;
        } catch (Exception e) {
            Log.e("TwitchApiHelper", e.getMessage());
            e.printStackTrace();
            // Kept for onPostExecute, which runs later on the UI thread; it can be null when the
            // exception carries no message.
            errorMsg = e.getMessage();
            return Boolean.FALSE;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        // With a null callback, both outcomes are silently dropped.
        Boolean success = (Boolean) obj;
        // Both outcomes reach the callback on the UI thread.
        if (this.callback != null && success.booleanValue()) {
            this.callback.onSuccess();
        } else if (this.callback != null) {
            this.callback.onError(errorMsg);
        }
    }
}
