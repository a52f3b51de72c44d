/*
 * end sets the flag before calling updateInterest, so the socket sees the ended state when it
 * recomputes its interest.
 */
package unnamed;

/**
 * The read side of a network socket. Once ended, the socket reads no more.
 */
public class ConnectionState {
    public final NetworkSocket socket;
    public boolean ended;

    public ConnectionState(NetworkSocket socket) {
        this.socket = socket;
    }

    public void end() {
        ended = true;
        socket.updateInterest();
    }
}
