/*
 * Sets up a listening server socket on the event loop's thread: open, bind, switch to non-blocking
 * and register for accepts. The holder and the callback both receive the same ClientSocket, the
 * holder first.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;

/**
 * Runs on the loop: binds the port (every interface when host is null), keeps the listening
 * socket in the holder and reports it to the callback; a failure goes to onError.
 */
public class ListenTask implements Runnable {
    public final EventLoop loop;
    public final InetAddress host;
    public final int port;
    public final ConnectionCallback callback;
    public final EventLoop.ResultHolder<ClientSocket> holder;

    public ListenTask(EventLoop loop, InetAddress host, int port, ConnectionCallback callback,
                      EventLoop.ResultHolder<ClientSocket> holder) {
        this.loop = loop;
        this.host = host;
        this.port = port;
        this.callback = callback;
        this.holder = holder;
    }

    @Override
    public void run() {
        ServerSocketChannel channel = null;
        try {
            channel = ServerSocketChannel.open();
            // Lets the port be bound again while an earlier socket on it is still in TIME_WAIT.
            channel.socket().setReuseAddress(true);
            channel.bind(new InetSocketAddress(host, port));
            // A selector only accepts non-blocking channels, so this must come before register.
            channel.configureBlocking(false);
            ClientSocket listening = new ClientSocket(loop, channel, callback);
            loop.register(channel, SelectionKey.OP_ACCEPT, listening);
            holder.value = listening;
            callback.onSocket(listening);
        } catch (IOException e) {
            // Closes whatever channel was opened before the failure, then reports the failure.
            BaseHttpServer.safeClose(channel);
            callback.onError(e);
        }
    }
}
