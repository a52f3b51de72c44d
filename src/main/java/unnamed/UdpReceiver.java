/*
 * Collects echoed test datagrams on a non-blocking channel through a selector. For each one it
 * passes the header's two numbers and the arrival time to the session's handler. It stops once all
 * sent packets are counted or the deadline passes, and reports I/O errors to the same handler.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Reads the packets echoed from the connected server until all came back or the time is up:
 * the last send plus the config's duration.
 */
public class UdpReceiver {
    public final UdpTestConfig config;
    public final DatagramChannel channel;
    public final UdpTestSession.ReceiveHandler handler;

    public UdpReceiver(UdpTestConfig config, DatagramChannel channel, UdpTestSession.ReceiveHandler handler) {
        this.config = config;
        this.channel = channel;
        this.handler = handler;
    }

    public void receive(long startTime) {
        // Example: 10 bursts every 100 ms with duration 2000 give a deadline 3000 ms after
        // startTime.
        long deadline = startTime + config.packetCount * config.sendInterval + config.duration;
        // Example: 10 bursts of 5 packets expect 50 datagrams.
        int expected = config.packetCount * config.burstSize;
        int received = 0;
        ByteBuffer buffer = ByteBuffer.allocate(Math.max(config.packetSize, UdpPacket.HEADER) + 64);
        try (Selector selector = Selector.open()) {
            channel.configureBlocking(false);
            channel.register(selector, SelectionKey.OP_READ);
            long remaining;
            while (received < expected && (remaining = deadline - AppContext.currentTime()) > 0) {
                // remaining is always positive here, because select(0) would block with no
                // timeout; a timed-out select returns 0 and the time is recomputed.
                if (selector.select(remaining) == 0) {
                    continue;
                }
                // Clearing the selected keys lets the next select report the channel again.
                selector.selectedKeys().clear();
                try {
                    buffer.clear();
                    // Drains every queued datagram; a non-blocking read returns 0 once none is
                    // waiting.
                    while (channel.read(buffer) > 0) {
                        buffer.flip();
                        // Shorter datagrams are dropped without being counted. Each longer one
                        // counts toward expected, whether or not the handler stores it.
                        if (buffer.remaining() >= UdpPacket.HEADER) {
                            handler.onPacket(buffer.getInt(4), buffer.getInt(8), AppContext.currentTime());
                            received++;
                        }
                        buffer.clear();
                    }
                } catch (java.net.PortUnreachableException e) {
                    handler.onError(e);
                }
            }
        } catch (Exception e) {
            handler.onError(e);
        }
    }
}
