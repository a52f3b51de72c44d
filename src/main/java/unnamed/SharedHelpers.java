/*
 * Stateless static helpers.
 */
package unnamed;

/**
 * Shared helpers: HTTP keep-alive, the colour picker's renderer and the nanosecond clock.
 */
public class SharedHelpers {
    /**
     * A Connection header decides; without one, HTTP/1.1 keeps the connection.
     */
    public static boolean isKeepAlive(Protocol protocol, Headers headers) {
        // The key is lower case, so the headers map must store names in lower case for them to be
        // found.
        String connection = headers.values.get("connection");
        // Any other value, such as close, means no keep-alive whatever the protocol. The value is
        // trimmed and compared ignoring case.
        if (connection != null) return "keep-alive".equalsIgnoreCase(connection.trim());
        return protocol == Protocol.HTTP_1_1;
    }

    /** The colour picker's renderer for a wheel type. */
    public static com.flask.colorpicker.ColorPickerView.WHEEL_TYPE rendererFor(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE type) {
        return type;
    }

    public static long elapsedNanos() {
        // Only the difference between two calls is meaningful.
        return System.nanoTime();
    }
}
