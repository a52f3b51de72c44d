package unnamed;

import android.content.Context;

/**
 * Shared helpers: the application context that the permission checks read, and the HTTP
 * keep-alive rule.
 */
public class TrialChecker {
    public static Context appContext;

    /**
     * A Connection header decides; without one, HTTP/1.1 keeps the connection.
     */
    public static boolean isKeepAlive(Protocol protocol, Headers headers) {
        String connection = headers.values.get("connection");
        if (connection != null) return "keep-alive".equalsIgnoreCase(connection.trim());
        return protocol == Protocol.HTTP_1_1;
    }
}
