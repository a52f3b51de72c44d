/*
 * Opens a non-blocking channel, registers it for OP_CONNECT with itself as the handler, and
 * finishes the connection when the loop reports readiness.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Runs on the loop: connects to the address without blocking and reports the socket, or the
 * failure, to the callback.
 */
public class ConnectTask implements Runnable, EventLoop.Handler {
    public final EventLoop loop;
    public final EventLoop.PendingConnection pendingConnection;
    public final ConnectCallback callback;
    public final InetSocketAddress address;
    private SocketChannel channel;
    private SelectionKey key;

    public ConnectTask(EventLoop loop, EventLoop.PendingConnection pendingConnection, ConnectCallback callback,
                       InetSocketAddress address) {
        this.loop = loop;
        this.pendingConnection = pendingConnection;
        this.callback = callback;
        this.address = address;
    }

    @Override
    public void run() {
        try {
            channel = SocketChannel.open();
            channel.configureBlocking(false);
            key = loop.register(channel, SelectionKey.OP_CONNECT, this);
            // connect can succeed at once, and then no readiness event follows, so connected must
            // be called here.
            if (channel.connect(address)) connected();
        } catch (IOException e) {
            onClose(e);
        }
    }

    @Override
    public void onReady(SelectionKey key) throws IOException {
        // finishConnect returns false while the connection is still pending, leaving the key armed
        // for a later readiness event.
        if (key.isConnectable() && channel.finishConnect()) connected();
    }

    private void connected() throws IOException {
        // Interest is cleared so the loop stops selecting for connect before the key passes to the
        // NetworkSocket, which is also stored on the pending connection.
        key.interestOps(0);
        NetworkSocket socket = new NetworkSocket(loop, channel, key);
        pendingConnection.value = socket;
        callback.onResult(null, socket);
    }

    @Override
    public void onClose(Exception ex) {
        BaseHttpServer.safeClose(channel);
        // A null exception is still reported as an IOException, so the callback always gets a
        // cause.
        callback.onResult(ex != null ? ex : new IOException("closed before connecting"), null);
    }
}
