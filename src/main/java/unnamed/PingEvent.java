/*
 * Forwards to CtcpEvent. One constructor addresses a channel, the other a single user as target.
 */
package unnamed;

/**
 * CTCP PING request.
 */
public class PingEvent extends CtcpEvent {
    public PingEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public PingEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
