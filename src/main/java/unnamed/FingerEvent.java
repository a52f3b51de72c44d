/*
 * Adds no state or behaviour. One constructor targets a channel Package, the other a
 * ConnectionHolder, and both pass every argument unchanged to CtcpEvent.
 */
package unnamed;

/**
 * CTCP FINGER request.
 */
public class FingerEvent extends CtcpEvent {
    public FingerEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public FingerEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
