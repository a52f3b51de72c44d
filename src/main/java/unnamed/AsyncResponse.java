/*
 * Builds and sends one HTTP/1.1 response on an AsyncSocket. Status and headers sit in public
 * fields until writeHead turns them into the head, sends it once and creates the ResponseSink that
 * carries the body. The body is chunked only when Transfer-Encoding says so. Callbacks held in the
 * pending fields are handed to the sink when it is made. sendStream pumps an InputStream into the
 * sink whenever the socket's queue is empty, and end finishes the body, sending a zero-length head
 * first if no head went out.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Map;

/**
 * The response to one request on its socket. The head goes out on writeHead (or on end, with an
 * empty body); the body goes through the sink. Failures of the socket reach onError.
 */
public class AsyncResponse implements HttpResponse {
    public final AsyncSocket socket;
    public final AsyncSocket writer;
    public final AsyncRequest request;
    public int statusCode = 200;
    public final Headers headers = new Headers();
    public boolean ended;
    public boolean headWritten;
    public boolean ending;
    public ResponseSink sink;
    public Runnable pendingWriteableCallback;
    public ErrorListener pendingClosedCallback;

    public AsyncResponse(AsyncSocket socket, AsyncRequest request) {
        this.socket = socket;
        this.writer = socket;
        this.request = request;
        // Socket failures are passed to this response's onError, which subclasses can override.
        writer.setErrorListener(new ErrorListener() {
            @Override
            public void onError(Exception ex) {
                AsyncResponse.this.onError(ex);
            }
        });
    }

    public void writeHead() {
        // Only the first call writes; header or status changes made after the head has gone out
        // are never sent.
        if (headWritten) return;
        headWritten = true;
        // A code with no entry in statusMessages gets an empty reason phrase, e.g. "HTTP/1.1 599
        // \r\n".
        String message = HttpServer.statusMessages.get(statusCode);
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(statusCode).append(' ')
                .append(message == null ? "" : message).append("\r\n");
        // names maps each key to the spelling that is written, while values holds the value under
        // the same key; a name with no value is skipped.
        for (Map.Entry<String, String> name : headers.names.entrySet()) {
            String value = headers.values.get(name.getKey());
            if (value != null) head.append(name.getValue()).append(": ").append(value).append("\r\n");
        }
        socket.write(ResponseSink.ascii(head.append("\r\n").toString()), null);
        // The body is chunked only when the transfer-encoding value equals "chunked", ignoring
        // case.
        sink = new ResponseSink(socket, "chunked".equalsIgnoreCase(headers.values.get("transfer-encoding")));
        if (pendingWriteableCallback != null) sink.setWriteableCallback(pendingWriteableCallback);
        if (pendingClosedCallback != null) sink.setClosedCallback(pendingClosedCallback);
    }

    /**
     * The status alone, with an empty body.
     */
    public void sendResponse() {
        end();
    }

    /**
     * Sends length bytes of the stream as the body, as fast as the socket takes them.
     */
    public void sendStream(final InputStream stream, long length) {
        headers.set("Content-Length", String.valueOf(length));
        writeHead();
        final byte[] buffer = new byte[64000];
        Runnable pump = new Runnable() {
            boolean running;
            boolean done;

            @Override
            public void run() {
                // run can be called again by the sink's writeable callback while it is already
                // running, or after the stream has ended; both cases return at once.
                if (running || done) return;
                running = true;
                try {
                    int read = 0;
                    // Reading stops as soon as the socket has queued bytes, and the writeable
                    // callback restarts the pump later. read starts at 0, so a busy socket on the
                    // first check is not taken as the end of the stream.
                    while (socket.pendingBytes() == 0 && (read = stream.read(buffer)) >= 0) {
                        // The reused buffer is copied because the write may only be queued, and
                        // the next read would overwrite the same array.
                        sink.write(ByteBuffer.wrap(Arrays.copyOf(buffer, read)));
                    }
                    // read is negative only at the end of the stream; after a stop for a busy
                    // socket it still holds the last count, and the pump waits.
                    if (read < 0) {
                        done = true;
                        // The callback is cleared so the sink stops re-running a pump that has
                        // finished.
                        sink.setWriteableCallback(null);
                        BaseHttpServer.safeClose(stream);
                        end();
                    }
                } catch (IOException e) {
                    done = true;
                    BaseHttpServer.safeClose(stream);
                    onError(e);
                }
                running = false;
            }
        };
        sink.setWriteableCallback(pump);
        pump.run();
    }

    public void end() {
        // ending makes a repeated end a no-op, including the end reached from sendStream.
        if (ending) return;
        ending = true;
        if (!headWritten) {
            headers.set("Content-Length", "0");
            writeHead();
        }
        // The listener passed to sink.end acts as the completion callback, so ended turns true
        // only once the sink has finished.
        sink.end(new ErrorListener() {
            @Override
            public void onError(Exception ex) {
                onEnd();
            }
        });
    }

    public void onEnd() {
        ended = true;
    }

    public void onError(Exception ex) {
    }
}
