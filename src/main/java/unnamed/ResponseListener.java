/*
 * Listener interface for packets a connection reads. EndCallback is a class, so a subclass can
 * override onEnd to do more than end the state.
 */
package unnamed;

/**
 * Receives the bytes a connection reads.
 */
public interface ResponseListener {
    void onPacket(Connection connection, Packet packet);

    /**
     * Told when a socket's input ends. By default only the read side is ended.
     */
    class EndCallback {
        public void onEnd(Connection connection, ConnectionState connectionState) {
            connectionState.end();
        }
    }
}
