/*
 * Each send serializes the message at the current time and sends it as one UDP datagram from a
 * fresh socket to group and port, both public fields that callers may change.
 */
package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends mDNS messages to the multicast group (224.0.0.251) or another address, on MdnsConstants.port. */
public class DnsSender {
    public InetAddress group;
    public int port = MdnsConstants.port;

    public DnsSender() {
        try {
            // A literal address is parsed, not looked up, so this fails only on malformed text.
            group = InetAddress.getByName("224.0.0.251");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void send(DnsOutgoing out) throws IOException {
        byte[] bytes = out.toBytes(System.currentTimeMillis());
        // Bound to any free local port and closed after the one packet.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(bytes, bytes.length, group, port));
        }
    }
}
