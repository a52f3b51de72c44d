/*
 * Forwards to CtcpEvent. Its constructors take either a channel or a single target user.
 */
package unnamed;

/**
 * CTCP PING reply.
 */
public class PingReply extends CtcpEvent {
    public PingReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public PingReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
