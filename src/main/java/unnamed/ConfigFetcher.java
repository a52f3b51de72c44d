/*
 * Holds the background task that downloads the app's JSON config; the task is an inner class, so
 * creating it needs a ConfigFetcher instance.
 */
package unnamed;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the remote app config.
 */
public class ConfigFetcher {

    /** GETs url[0] and answers its JSON body, or null when the server can't be reached or answers otherwise. */
    public class FetchConfigTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... url) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url[0]).openConnection();
                // Five seconds each for connecting and for reading bound how long the background
                // thread can hang.
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // Reads until read returns -1, then decodes the whole body as UTF-8 before
                    // parsing.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                return new JSONObject(body.toString("UTF-8"));
            } catch (Exception e) {
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
