/*
 * Raises the session's connectionChanged flag when told the network changed; nothing here clears
 * it.
 */
package unnamed;

public class ConnectionChangeListener {
    public final UdpTestSession session;

    public ConnectionChangeListener(UdpTestSession session) {
        this.session = session;
    }

    public void onConnectionChanged() {
        session.connectionChanged = true;
    }
}
