/*
 * A CTCP TIME reply event forwarded unchanged to CtcpEvent. One constructor is for a channel
 * destination, the other for a user target.
 */
package unnamed;

/**
 * CTCP TIME reply.
 */
public class TimeReply extends CtcpEvent {
    public TimeReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public TimeReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
