package unnamed;

import android.os.AsyncTask;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Fetches the Twitch ingest list into the shared TwitchApiHelper.ingests field.
 */
public final class IngestListFetcher extends AsyncTask {
    public final TwitchApiHelper.IngestCallback callback;

    public IngestListFetcher(TwitchApiHelper.IngestCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request build = new Request.Builder().url("https://api.twitch.tv/kraken/ingests").addHeader("Accept", "application/vnd.twitchtv.v5+json").addHeader("Client-ID", "YOUR_TWITCH_CLIENT_ID").build();
        try {
            Response execute = okHttpClient.newCall(build).execute();
            String string = execute.body().string();
            // A body that is not JSON throws here and takes the failure path.
            TwitchApiHelper.ingests = new JSONObject(string);
            execute.close();
            return Boolean.TRUE;
        } catch (Exception e) {
            Log.e("TwitchApiHelper", e.getMessage());
            e.printStackTrace();
            TwitchApiHelper.IngestCallback ingestCallback = this.callback;
            if (ingestCallback != null) {
                // onFailure runs on the background thread, while onSuccess runs later on the UI
                // thread.
                ingestCallback.onFailure(e.getMessage());
            }
            return Boolean.FALSE;
        }
    }

    @Override
    public void onPostExecute(Object obj) {
        Boolean bool = (Boolean) obj;
        // FALSE skips onSuccess because failure was already reported above.
        if (this.callback != null && bool.booleanValue()) {
            this.callback.onSuccess();
        }
    }
}
