/*
 * Opens HTTP connections to a named endpoint. The URL is parsed once in the constructor. Each
 * openConnection call sets a 2-second connect timeout, a 1-second read timeout and identity
 * encoding, so responses arrive uncompressed.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlConnector implements ConnectionProvider {
    public URL url;
    public NamedEndpoint config;

    public UrlConnector(@NonNull NamedEndpoint config) {
        this.config = config;
        try {
            this.url = new URL(this.config.endpoint);
        } catch (MalformedURLException e) {
        }
        String name = config.name;
    }

    @Override
    public HttpURLConnection openConnection() {
        HttpURLConnection connection = null;
        try {
            // If the endpoint was malformed, url stays null and the call returns null. It also
            // returns null after an IO or state failure.
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(1000);
            connection.setRequestProperty("Accept-Encoding", "identity");

        } catch (IOException | NullPointerException | IllegalStateException e) {

        }
        return connection;
    }

    @Override
    public String getName() {
        return config.name;
    }

    @Override
    public String getUrlString() {
        return config.endpoint;
    }
}
