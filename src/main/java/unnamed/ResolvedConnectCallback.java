/*
 * Callback for a host look-up. On failure it passes the exception to both the connect callback and
 * the pending result. On success it posts a ConnectTask for the resolved address and completes the
 * result with the new PendingConnection.
 */
package unnamed;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Once the host is resolved, connects to it on the address's port; a failed look-up goes to the
 * connect callback.
 */
public class ResolvedConnectCallback implements ResultFuture.Callback<InetAddress> {
    public final EventLoop loop;
    public final ConnectCallback callback;
    public final PendingResult<Object> result;
    public final InetSocketAddress address;

    public ResolvedConnectCallback(EventLoop loop, ConnectCallback callback, PendingResult<Object> result,
                                   InetSocketAddress address) {
        this.loop = loop;
        this.callback = callback;
        this.result = result;
        this.address = address;
    }

    @Override
    public void onResult(Exception e, InetAddress resolved) {
        if (e != null) {
            callback.onResult(e, null);
            result.complete(e, null);
            // Returning here keeps a failed look-up from posting any connect task.
            return;
        }
        EventLoop.PendingConnection pending = loop.new PendingConnection(null);
        // The resolved address keeps the original port; for example, a host given with port 8080
        // is connected to at the resolved address on port 8080.
        loop.post(new ConnectTask(loop, pending, callback, new InetSocketAddress(resolved, address.getPort())));
        // The result is completed with the pending connection that the posted task uses, so the
        // caller and the task share it.
        result.complete(null, pending);
    }
}
