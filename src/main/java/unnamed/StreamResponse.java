/*
 * Response bound to a PendingRequest. On end it marks itself ended, detaches the writer's error
 * listener, and lets the request finish or reuse the connection. On a non-null error it replaces
 * the socket's callbacks with defaults and closes the socket.
 */
package unnamed;

public class StreamResponse extends AsyncResponse {
    public final PendingRequest pendingRequest;

    public StreamResponse(final PendingRequest pendingRequest, final AsyncSocket socket, final AsyncRequest request) {
        super(socket, request);
        this.pendingRequest = pendingRequest;
    }

    @Override
    public void onEnd() {
        this.ended = true;
        this.writer.setErrorListener(null);
        this.pendingRequest.responseEnded = true;
        this.pendingRequest.finishIfComplete();
    }

    @Override
    public void onError(Exception ex) {
        if (ex != null) {
            this.pendingRequest.connectedSocket.setEndCallback(new ResponseListener.EndCallback());
            this.pendingRequest.connectedSocket.setErrorListener(new ErrorListener.Default());
            this.pendingRequest.connectedSocket.close();
        }
    }
}
