/*
 * Connection that forwards control calls to a replaceable delegate and registers itself as that
 * delegate's packet and error listener. Incoming packets go to Dispatcher, with pendingBytes
 * tracked across the call. Once close has run, each arriving packet is released instead.
 */
package unnamed;

public class DelegatingConnection extends BaseStream implements Connection, ResponseListener, DataTracker, DelegateHolder {
    public Connection delegate;
    public int pendingBytes;
    public boolean closed;

    public void setDelegate(Connection delegate) {
        // Detaching the old delegate's listener stops it from delivering packets here after the
        // swap.
        if (this.delegate != null) this.delegate.setResponseListener(null);
        this.delegate = delegate;
        delegate.setResponseListener(this);
        this.delegate.setErrorListener(new ErrorListener() {
            @Override
            public void onError(Exception e) {
                notifyError(e);
            }
        });
    }

    @Override
    public String getKey() {
        if (delegate == null) return null;
        return delegate.getKey();
    }

    @Override
    public void close() {
        closed = true;
        if (delegate != null) delegate.close();
    }

    /**
     * These forwarding methods need setDelegate to have run first; with no delegate they throw
     * NullPointerException.
     */
    @Override
    public EventLoop getServer() {
        return delegate.getServer();
    }

    @Override
    public boolean isPaused() {
        return delegate.isPaused();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void resume() {
        delegate.resume();
    }

    @Override
    public void onPacket(Connection connection, Packet packet) {
        if (closed) {
            packet.release();
            return;
        }
        // Adds the size before dispatching and subtracts what is left afterwards.
        if (packet != null) pendingBytes += packet.size;
        // If dispatch leaves 40 bytes of a 100-byte packet, pendingBytes ends 60 higher than
        // before the call.
        Dispatcher.dispatch(this, packet);
        if (packet != null) pendingBytes -= packet.size;
    }
}
