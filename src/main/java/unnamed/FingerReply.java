/*
 * Counterpart of FingerEvent with the same two constructors, for a Package or a ConnectionHolder
 * target, and it passes all arguments straight to CtcpEvent.
 */
package unnamed;

/**
 * CTCP FINGER reply.
 */
public class FingerReply extends CtcpEvent {
    public FingerReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public FingerReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
