/*
 * ConnectTask passes a null exception with the socket, or an exception with a null socket.
 */
package unnamed;

/**
 * The outcome of an outgoing connection: the socket, or the failure.
 */
public interface ConnectCallback {
    void onResult(Exception e, AsyncSocket socket);
}
