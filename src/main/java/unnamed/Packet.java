/*
 * size is taken from the buffer's remaining bytes at construction. release moves the position to
 * the limit and sets size to zero, marking every byte as used.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Bytes read from a socket. A listener takes what it needs from the buffer; size is what is left.
 */
public class Packet {
    public final ByteBuffer buffer;
    public int size;

    public Packet(ByteBuffer buffer) {
        this.buffer = buffer;
        this.size = buffer.remaining();
    }

    public void release() {
        buffer.position(buffer.limit());
        size = 0;
    }
}
