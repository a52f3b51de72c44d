/*
 * ClientSocket calls onConnection once for each accepted connection, passing a NetworkSocket
 * already registered on the loop.
 */
package unnamed;

/**
 * Hears a listening socket: the socket itself once it listens, each accepted connection, and a
 * failure to listen.
 */
public interface ConnectionCallback {
    void onConnection(AsyncSocket socket);

    void onError(Exception ex);

    void onSocket(ClientSocket clientSocket);
}
