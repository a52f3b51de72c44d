/*
 * Parses an HTTP-style request that arrives on an AsyncSocket. lineHandler takes the first
 * non-blank line as the request line, collects the headers, and at the blank line reads
 * Content-Length. Body packets then arrive at onPacket, which passes on no more than that many
 * bytes. Subclasses override onHeadersReceived and onEnd, and socket must be set before the blank
 * line ends the head.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A request read from a socket: the request line, the headers, then a body of Content-Length
 * bytes, which passes through this connection. onHeadersReceived runs at the blank line, onEnd
 * once the body is read.
 */
public class AsyncRequest extends DelegatingConnection implements Request {
    public Headers headers = new Headers();
    public AsyncSocket socket;
    public String requestLine;
    public String method;
    public DispatchState dispatchState = new DispatchState();
    public long bodyLength;

    /**
     * Takes the lines of the head from the socket's HeaderWriter.
     */
    public final HeaderWriter.LineHandler lineHandler = new HeaderWriter.LineHandler() {
        @Override
        public void onLine(String line) {
            if (requestLine == null) {
                // Blank lines between requests on a kept connection are skipped.
                if (!line.isEmpty()) requestLine = line;
                return;
            }
            if (!line.isEmpty()) {
                int colon = line.indexOf(':');
                // Lines without a colon, or starting with one, are dropped. Names and values are
                // trimmed, so "Content-Length: 12" stores "12".
                if (colon > 0) headers.set(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                return;
            }
            String length = headers.values.get("content-length");
            // A missing header means there is no body, and a non-numeric value throws
            // NumberFormatException inside the line handler.
            bodyLength = length == null ? 0 : Long.parseLong(length.trim());
            dispatchState.readFully = bodyLength > 0;
            if (bodyLength > 0) {
                setDelegate(socket);
            } else {
                // What follows belongs to the next request and waits on the socket.
                socket.setResponseListener(null);
            }
            onHeadersReceived();
            // onEnd is posted rather than called, so it runs after onHeadersReceived has returned.
            if (bodyLength == 0) socket.getServer().post(() -> onEnd(null));
        }
    };

    /**
     * Whether the handler waits for the whole body before it runs.
     */
    public static class DispatchState {
        public boolean readFully;

        public boolean canDispatch() {
            return readFully;
        }
    }

    @Override
    public void onPacket(Connection connection, Packet packet) {
        // Packets that arrive once the body is complete do not belong to this request.
        if (bodyLength <= 0) return;
        // slice shares the bytes but has its own position and limit. Trimming the slice to take
        // bytes and advancing the original buffer by the same amount leaves any bytes past the
        // body in packet.buffer. With 10 body bytes left and 25 in the packet, 10 are passed on
        // and 15 remain.
        ByteBuffer body = packet.buffer.slice();
        int take = (int) Math.min(bodyLength, body.remaining());
        body.limit(take);
        packet.buffer.position(packet.buffer.position() + take);
        bodyLength -= take;
        super.onPacket(connection, new Packet(body));
        // The count reaches exactly zero here, because take never exceeds bodyLength.
        if (bodyLength == 0) {
            socket.setResponseListener(null);
            onEnd(null);
        }
    }

    public void onHeadersReceived() {
    }

    public void onEnd(Exception e) {
    }

    public void onError(Exception e) {
        notifyError(e);
    }
}
