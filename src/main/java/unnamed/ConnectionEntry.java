/*
 * Runs one accepted socket: the server serves it first, and only then are the stream and socket
 * closed and the entry unregistered.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.logging.Level;

/**
 * One accepted connection: it is served, closed and dropped from the registry.
 */
public class ConnectionEntry implements Runnable {
    public final BaseHttpServer server;
    public final InputStream inputStream;
    public final Socket socket;

    public ConnectionEntry(BaseHttpServer server, InputStream inputStream, Socket socket) {
        this.server = server;
        this.inputStream = inputStream;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            server.serve(this);
        } catch (IOException e) {
            BaseHttpServer.logger.log(Level.FINE, "Connection failed", e);
        } finally {
            BaseHttpServer.safeClose(inputStream);
            BaseHttpServer.safeClose(socket);
            server.registry.remove(this);
        }
    }
}
