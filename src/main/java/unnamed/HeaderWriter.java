/*
 * Hands lineHandler one complete line at a time and keeps a partial line across packets.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * Splits the bytes of a request head into lines (without CR LF) for the line handler in lineHandler.
 * It stops as soon as the connection's listener is no longer this one.
 */
public class HeaderWriter implements ResponseListener {
    public LineHandler lineHandler;
    private final StringBuilder line = new StringBuilder();

    public interface LineHandler {
        void onLine(String line);
    }

    @Override
    public void onPacket(Connection connection, Packet packet) {
        ByteBuffer buffer = packet.buffer;
        // Checked before every byte, so when a handler switches the listener or pauses the
        // connection, the unread bytes stay in the buffer.
        while (buffer.hasRemaining() && connection.getResponseListener() == this && !connection.isPaused()) {
            char c = (char) (buffer.get() & 0xff);
            if (c != '\n') {
                line.append(c);
                continue;
            }
            // Only a CR right before the LF is dropped: "Host: a\r\n" gives "Host: a", and a bare
            // LF also ends a line.
            int end = line.length() > 0 && line.charAt(line.length() - 1) == '\r' ? line.length() - 1 : line.length();
            String text = line.substring(0, end);
            line.setLength(0);
            lineHandler.onLine(text);
        }
    }
}
