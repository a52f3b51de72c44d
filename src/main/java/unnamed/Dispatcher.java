/*
 * Static helpers between a connection and its socket: dispatch feeds incoming packets to
 * listeners, and write sends bytes out.
 */
package unnamed;

import java.nio.ByteBuffer;

public class Dispatcher {
    /**
     * Hands the packet to the connection's listener until it is used up, the connection pauses, or
     * the listener takes nothing more. A listener that replaces itself passes the rest on.
     */
    public static void dispatch(Connection connection, Packet packet) {
        ResponseListener listener;
        while (packet.buffer.hasRemaining() && !connection.isPaused()
                && (listener = connection.getResponseListener()) != null) {
            int before = packet.buffer.remaining();
            listener.onPacket(connection, packet);
            // Stops when a listener took nothing and is still the current one, which would
            // otherwise loop forever; for example, 100 bytes with 40 taken and then 0 taken leaves
            // 60.
            if (packet.buffer.remaining() == before && listener == connection.getResponseListener()) break;
        }
        // size then reports the bytes that no listener took.
        packet.size = packet.buffer.remaining();
    }

    /**
     * Queues the bytes on the socket; the callback hears when they are written or failed.
     */
    public static void write(AsyncSocket socket, byte[] data, ErrorListener callback) {
        socket.write(ByteBuffer.wrap(data), callback);
    }
}
