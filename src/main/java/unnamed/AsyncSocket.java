/*
 * Event-loop socket used by the response code: writes are queued, and callbacks report when the
 * socket can take data, when it closes and when it ends.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * A connected socket on an event loop. Writes are queued and leave in order.
 */
public interface AsyncSocket extends Connection {
    void write(ByteBuffer data, ErrorListener callback);

    /**
     * Zero means the write queue is empty; sendStream only reads more input then.
     */
    int pendingBytes();

    void setWriteableCallback(Runnable callback);

    void setClosedCallback(ErrorListener callback);

    void setEndCallback(ResponseListener.EndCallback callback);
}
