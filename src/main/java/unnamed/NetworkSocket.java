/*
 * Wraps a non-blocking SocketChannel that is registered with an EventLoop, and attaches itself to
 * the key so the loop calls onReady. After every state change, updateInterest recomputes read and
 * write interest from the paused flag, the end flag, any held unread packet and the output queue.
 * onReady flushes first, then reads into a fresh buffer and hands it to Dispatcher. close waits
 * for queued writes to drain; onClose tears the socket down at once and fails the writes still
 * pending.
 */
package unnamed;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;

/**
 * A TCP connection on an event loop. Bytes read go to the response listener; bytes it does not
 * take wait, with reading stopped, until resume. Writes queue and leave in order; when the queue
 * drains the writeable callback runs. On close the closed callback, then the error listener, hear
 * it.
 */
public class NetworkSocket implements AsyncSocket, EventLoop.Handler {
    public final InetSocketAddress remoteAddress;
    public final SocketChannel channel;
    public final EventLoop loop;
    public final SelectionKey key;
    public final ConnectionState state = new ConnectionState(this);
    /**
     * Each entry is {ByteBuffer data, ErrorListener callback}. The callback may be null, and it
     * hears null once its buffer is fully written.
     */
    private final ArrayDeque<Object[]> output = new ArrayDeque<Object[]>();
    private ResponseListener responseListener;
    private ErrorListener errorListener;
    private ErrorListener closedCallback;
    private ResponseListener.EndCallback endCallback;
    private Runnable writeableCallback;
    /**
     * Bytes the listener left in the last delivered packet. While this is set, reading stays off,
     * so later data cannot overtake these bytes.
     */
    private Packet unread;
    private boolean paused;
    /**
     * Set by close when writes are still queued; flush finishes the close once the output is
     * empty.
     */
    private boolean closing;
    private boolean closed;
    /**
     * Stops flush from re-entering itself, for example when a write callback calls write during
     * the flush loop.
     */
    private boolean flushing;

    public NetworkSocket(EventLoop loop, SocketChannel channel, SelectionKey key) throws IOException {
        this.loop = loop;
        this.channel = channel;
        this.key = key;
        this.remoteAddress = (InetSocketAddress) channel.getRemoteAddress();
        key.attach(this);
        updateInterest();
    }

    public void updateInterest() {
        if (closed) return;
        int ops = 0;
        // Reading stays off while the socket is paused, after end of stream, or while an unread
        // packet is held.
        if (!paused && !state.ended && unread == null) ops |= SelectionKey.OP_READ;
        if (!output.isEmpty()) ops |= SelectionKey.OP_WRITE;
        // interestOps throws CancelledKeyException once the key is cancelled; that case is
        // ignored.
        try {
            key.interestOps(ops);
            key.selector().wakeup();
        } catch (CancelledKeyException ignored) {
        }
    }

    @Override
    public void onReady(SelectionKey key) throws IOException {
        // Writes are flushed before the read, and a close during that flush skips the read below.
        if (key.isValid() && key.isWritable()) flush();
        if (closed || !key.isValid() || !key.isReadable()) return;
        ByteBuffer buffer = ByteBuffer.allocate(16384);
        // A negative count means the peer ended the stream. Marking ended turns reading off, and
        // with no end callback the socket closes itself.
        if (channel.read(buffer) < 0) {
            state.ended = true;
            updateInterest();
            if (endCallback != null) endCallback.onEnd(this, state);
            else close();
            return;
        }
        buffer.flip();
        // A read of zero bytes delivers nothing.
        if (buffer.hasRemaining()) deliver(new Packet(buffer));
    }

    private void deliver(Packet packet) {
        Dispatcher.dispatch(this, packet);
        // Whatever the listener leaves is held as unread, which turns reading off until resume.
        // For example, 100 bytes read with 60 taken leaves size 40.
        if (packet.size > 0 && !closed) unread = packet;
        updateInterest();
    }

    @Override
    public void write(ByteBuffer data, ErrorListener callback) {
        // Writing after close fails the callback at once instead of queueing the data.
        if (closed) {
            if (callback != null) callback.onError(new IOException("socket closed"));
            return;
        }
        output.add(new Object[]{data, callback});
        flush();
    }

    private void flush() {
        if (flushing || closed) return;
        flushing = true;
        try {
            // Entries leave strictly in order. A partial write stops the loop, and the rest waits
            // for the next writable event.
            while (!closed && !output.isEmpty()) {
                Object[] head = output.peek();
                ByteBuffer data = (ByteBuffer) head[0];
                channel.write(data);
                if (data.hasRemaining()) break;
                output.poll();
                // A null error tells the write's callback that its buffer has been fully sent.
                if (head[1] != null) ((ErrorListener) head[1]).onError(null);
            }
        } catch (IOException e) {
            flushing = false;
            // A write failure closes the socket with that exception, which also fails every write
            // still queued.
            onClose(e);
            return;
        }
        flushing = false;
        // A write callback run inside the loop may have closed the socket, and then there is
        // nothing left to update.
        if (closed) return;
        updateInterest();
        // Once the queue drains, a pending close completes; otherwise the writeable callback
        // signals that there is room for more data.
        if (output.isEmpty()) {
            if (closing) onClose(null);
            else if (writeableCallback != null) writeableCallback.run();
        }
    }

    @Override
    public int pendingBytes() {
        int pending = 0;
        // Includes the unwritten tail of a partly written head buffer.
        for (Object[] item : output) pending += ((ByteBuffer) item[0]).remaining();
        return pending;
    }

    /**
     * Queued output still leaves before the socket closes.
     */
    @Override
    public void close() {
        if (closed) return;
        if (!output.isEmpty()) closing = true;
        else onClose(null);
    }

    @Override
    public void onClose(Exception ex) {
        if (closed) return;
        // Set before any callback runs, so a callback that calls back into this socket finds it
        // closed and returns early.
        closed = true;
        key.cancel();
        try {
            channel.close();
        } catch (IOException ignored) {
        }
        while (!output.isEmpty()) {
            Object[] item = output.poll();
            // The cause is ex, which is null on an orderly close.
            if (item[1] != null) ((ErrorListener) item[1]).onError(new IOException("socket closed", ex));
        }
        ErrorListener closed = closedCallback;
        ErrorListener error = errorListener;
        // The closed callback is called before the error listener. Both get the same ex.
        if (closed != null) closed.onError(ex);
        if (error != null) error.onError(ex);
    }

    @Override
    public void pause() {
        // Only read interest changes; queued writes keep flushing while the socket is paused.
        paused = true;
        updateInterest();
    }

    /**
     * Bytes left unread go to the listener on the next turn of the loop.
     */
    @Override
    public void resume() {
        paused = false;
        if (unread != null) {
            // Reading stays off until this task runs, because updateInterest below still sees
            // unread set.
            loop.post(() -> {
                Packet packet = unread;
                unread = null;
                // If the socket closes between resume and this task, the held bytes are dropped.
                if (packet != null && !closed) deliver(packet);
            });
        }
        updateInterest();
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setResponseListener(ResponseListener listener) {
        responseListener = listener;
    }

    @Override
    public ResponseListener getResponseListener() {
        return responseListener;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setWriteableCallback(Runnable callback) {
        writeableCallback = callback;
    }

    @Override
    public void setClosedCallback(ErrorListener callback) {
        closedCallback = callback;
    }

    @Override
    public void setEndCallback(ResponseListener.EndCallback callback) {
        endCallback = callback;
    }

    /**
     * Raw bytes carry no text encoding.
     */
    @Override
    public String getKey() {
        return null;
    }

    @Override
    public EventLoop getServer() {
        return loop;
    }
}
