/*
 * A CTCP SOURCE reply event passed unchanged to CtcpEvent. The two constructors differ only in
 * whether the destination is a channel or a user target.
 */
package unnamed;

/**
 * CTCP SOURCE reply.
 */
public class SourceReply extends CtcpEvent {
    public SourceReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public SourceReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
