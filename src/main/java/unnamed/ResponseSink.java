/*
 * Writes body bytes to an AsyncSocket, framing each non-empty buffer as a chunk when chunked is
 * set, and ends the body with the zero-size chunk. isBackedUp and the callback setters give pumps
 * access to the socket's flow control.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * The body side of a response on its socket, plain or in chunked transfer encoding.
 */
public class ResponseSink {
    public final AsyncSocket socket;
    public final boolean chunked;

    public ResponseSink(AsyncSocket socket, boolean chunked) {
        this.socket = socket;
        this.chunked = chunked;
    }

    public void write(ByteBuffer data) {
        if (!chunked) {
            socket.write(data, null);
        } else if (data.hasRemaining()) {
            // The size line is hexadecimal: a 300-byte buffer is sent as "12c\r\n", then its
            // bytes, then "\r\n".
            socket.write(ascii(Integer.toHexString(data.remaining()) + "\r\n"), null);
            socket.write(data, null);
            socket.write(ascii("\r\n"), null);
        }
    }

    /**
     * The chunked body's last chunk; done hears when it is written.
     */
    public void end(ErrorListener done) {
        // A body that is not chunked has no trailer, so done is told at once with a null error.
        if (chunked) socket.write(ascii("0\r\n\r\n"), done);
        else done.onError(null);
    }

    public boolean isBackedUp() {
        // Even a single pending byte counts as backed up.
        return socket.pendingBytes() > 0;
    }

    public void setWriteableCallback(Runnable callback) {
        socket.setWriteableCallback(callback);
    }

    public void setClosedCallback(ErrorListener callback) {
        socket.setClosedCallback(callback);
    }

    static ByteBuffer ascii(String text) {
        // ISO-8859-1 gives one byte per character, which is what the ASCII framing lines need.
        return ByteBuffer.wrap(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
