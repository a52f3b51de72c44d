/*
 * Builds one outgoing test datagram: a 12-byte header followed by filler up to the requested size.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A test packet: token (4 bytes), burst index, packet index in the burst, then padding.
 */
public class UdpPacket {
    public static final int HEADER = 12;

    public static ByteBuffer build(byte[] token, int index, int burst, int size, boolean randomPayload, java.util.Random random) {
        // Never smaller than the header: size 8 still gives 12 bytes, while size 100 gives 100.
        byte[] bytes = new byte[Math.max(size, HEADER)];
        if (randomPayload) {
            random.nextBytes(bytes);
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.put(token, 0, 4).putInt(index).putInt(burst);
        // Rewinds so the whole array, header included, can be sent; without randomPayload the
        // filler stays zero.
        buffer.rewind();
        return buffer;
    }
}
