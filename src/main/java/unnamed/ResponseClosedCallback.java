/*
 * Error listener that forwards a closed socket to the stream closer. A null exception is replaced
 * with an IOException, so the closer always gets a cause.
 */
package unnamed;

import java.io.IOException;

/**
 * The response's socket closed while the relay was running.
 */
public class ResponseClosedCallback implements ErrorListener {
    public final SocketEndCallback streamCloser;

    public ResponseClosedCallback(SocketEndCallback streamCloser) {
        this.streamCloser = streamCloser;
    }

    @Override
    public void onError(Exception ex) {
        streamCloser.onError(ex != null ? ex : new IOException("the response closed before the stream ended"));
    }
}
