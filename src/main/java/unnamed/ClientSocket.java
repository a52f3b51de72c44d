/*
 * Wraps a server channel on the event loop; each time the listening key is ready, pending
 * connections are drained into NetworkSocket objects and handed to the callback.
 */
package unnamed;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * A listening socket on an event loop. Each accepted connection goes to the callback's
 * onConnection.
 */
public class ClientSocket implements EventLoop.Handler {
    public final EventLoop loop;
    public final ServerSocketChannel channel;
    public final ConnectionCallback callback;

    public ClientSocket(EventLoop loop, ServerSocketChannel channel, ConnectionCallback callback) {
        this.loop = loop;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void onReady(SelectionKey key) throws IOException {
        SocketChannel accepted;
        // accept returns null once the backlog is empty, so one readiness event serves every
        // waiting client. Each client is registered with no interest ops and no handler, so
        // nothing is selected for it until its key's interest changes.
        while ((accepted = channel.accept()) != null) {
            accepted.configureBlocking(false);
            callback.onConnection(new NetworkSocket(loop, accepted, loop.register(accepted, 0, null)));
        }
    }

    @Override
    public void onClose(Exception ex) {
        stop();
    }

    public void stop() {
        try {
            channel.close();
        } catch (IOException ignored) {
        }
    }
}
