package unnamed;

/**
 * CTCP ERRMSG reply.
 */
public class ErrorMsgReply extends CtcpEvent {
    public ErrorMsgReply(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public ErrorMsgReply(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
