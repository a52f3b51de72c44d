/*
 * Packet listener that writes each packet into the response's sink, then pauses the source
 * connection while the sink still has unsent bytes.
 */
package unnamed;

/**
 * Copies what a source socket reads into a response's body, pausing the source while the
 * response's socket is backed up.
 */
public class ResponsePump implements ResponseListener {
    public final HttpResponse response;

    public ResponsePump(HttpResponse response) {
        this.response = response;
    }

    @Override
    public void onPacket(Connection connection, Packet packet) {
        // The response must be an AsyncResponse, or the cast throws a ClassCastException.
        ResponseSink sink = ((AsyncResponse) response).sink;
        sink.write(packet.buffer.slice());
        packet.release();
        // The pause is checked after every write, so the source stops as soon as any bytes are
        // queued.
        if (sink.isBackedUp()) connection.pause();
    }
}
