/*
 * Accepts each new socket for the server by wrapping it in a PendingRequest and installing a
 * HeaderWriter as its response listener, which shares the request's line handler. It then sets a
 * default error listener and resumes reading. Sockets reported through onSocket are appended to
 * the server's socket list.
 */
package unnamed;

public class ConnectionHandler implements ConnectionCallback {
    public final HttpServer httpServer;

    public ConnectionHandler(final HttpServer httpServer) {
        this.httpServer = httpServer;
    }

    @Override
    public void onConnection(final AsyncSocket socket) {
        final PendingRequest pendingRequest = new PendingRequest(this, socket);
        pendingRequest.socket = socket;
        final HeaderWriter callback = new HeaderWriter();
        pendingRequest.socket.setResponseListener(callback);
        callback.lineHandler = pendingRequest.lineHandler;
        pendingRequest.socket.setErrorListener(new ErrorListener.Default());
        // Reading resumes only after every listener above is set, so incoming data never arrives
        // before there is something to handle it.
        socket.resume();
    }

    @Override
    public void onError(final Exception ex) {
        if (this.httpServer == null) {
            throw null;
        }
    }

    @Override
    public void onSocket(final ClientSocket clientSocket) {
        this.httpServer.sockets.add(clientSocket);
    }
}
