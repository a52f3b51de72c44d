/*
 * Each openConnection builds a fresh HttpURLConnection to endpoint.endpoint, with both timeouts
 * taken from timeoutMs.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens connections to an endpoint with the given connect and read timeout; null when it can't.
 */
public class HttpConnectionFactory implements ConnectionProvider {
    public final NamedEndpoint endpoint;
    public final long timeoutMs;

    public HttpConnectionFactory(NamedEndpoint endpoint, long timeoutMs) {
        this.endpoint = endpoint;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public HttpURLConnection openConnection() {
        try {
            // No network traffic happens yet. A malformed URL or a negative timeout lands in the
            // catch and yields null.
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.endpoint).openConnection();
            // The same value serves as both connect and read timeout, in milliseconds.
            connection.setConnectTimeout((int) timeoutMs);
            connection.setReadTimeout((int) timeoutMs);
            return connection;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getName() {
        return endpoint.name;
    }

    @Override
    public String getUrlString() {
        return endpoint.endpoint;
    }
}
