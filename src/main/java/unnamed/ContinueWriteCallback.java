/*
 * Completion callback for writing the 100 Continue reply. It resumes the paused socket, then
 * either passes the write error to the request or marks it continued and reruns header handling.
 */
package unnamed;

public class ContinueWriteCallback implements ErrorListener {
    public final PendingRequest pendingRequest;

    public ContinueWriteCallback(final PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    @Override
    public void onError(final Exception ex) {
        this.pendingRequest.socket.resume();
        if (ex != null) {
            this.pendingRequest.onError(ex);
        } else {
            this.pendingRequest.continued = true;
            this.pendingRequest.onHeadersReceived();
        }
    }
}
