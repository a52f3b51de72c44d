/*
 * On end of the connection, ends the given connection state and then closes the pending request's
 * socket, in that order.
 */
package unnamed;

public class CloseCallback extends ResponseListener.EndCallback {
    public final PendingRequest pendingRequest;

    public CloseCallback(final PendingRequest pendingRequest) {
        this.pendingRequest = pendingRequest;
    }

    @Override
    public void onEnd(final Connection dataEmitter, final ConnectionState connectionState) {
        connectionState.end();
        this.pendingRequest.socket.close();
    }
}
