/*
 * Guards relay teardown. The first onError from either side clears the socket's response and error
 * listeners and the sink's writeable and closed callbacks, then passes the exception on. The
 * reported flag turns every later report into a no-op.
 */
package unnamed;

/**
 * Ends a relay once, whichever side ends first: it detaches the source and the response's sink,
 * then tells the listener.
 */
public class SocketEndCallback implements ErrorListener {
    public final AsyncSocket socket;
    public final AsyncResponse response;
    public final ErrorListener listener;
    private boolean reported;

    public SocketEndCallback(AsyncSocket socket, AsyncResponse response, ErrorListener listener) {
        this.socket = socket;
        this.response = response;
        this.listener = listener;
    }

    @Override
    public void onError(Exception ex) {
        if (reported) return;
        reported = true;
        // Callbacks are cleared before the listener runs, so events the socket or sink raise
        // during or after teardown no longer reach this relay.
        socket.setResponseListener(null);
        socket.setErrorListener(null);
        // The sink can be null; then only the socket side is detached.
        if (response.sink != null) {
            response.sink.setWriteableCallback(null);
            response.sink.setClosedCallback(null);
        }
        listener.onError(ex);
    }
}
