/*
 * run blocks in InetAddress.getAllByName on whatever thread executes it, then posts the outcome to
 * loop so the PendingResult completes there.
 */
package unnamed;

import java.net.InetAddress;

/**
 * Looks a host name up off the loop and completes the result on the loop.
 */
public class HostLookupTask implements Runnable {
    public final EventLoop loop;
    public final String host;
    public final PendingResult<InetAddress[]> result;

    public HostLookupTask(EventLoop loop, String host, PendingResult<InetAddress[]> result) {
        this.loop = loop;
        this.host = host;
        this.result = result;
    }

    @Override
    public void run() {
        try {
            final InetAddress[] addresses = InetAddress.getAllByName(host);
            loop.post(() -> result.complete(null, addresses));
        } catch (final Exception e) {
            // Any failure completes with the exception and null addresses, while success passes
            // null as the error.
            loop.post(() -> result.complete(e, null));
        }
    }
}
