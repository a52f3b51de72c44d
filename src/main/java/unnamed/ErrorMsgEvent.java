package unnamed;

/**
 * CTCP ERRMSG request.
 */
public class ErrorMsgEvent extends CtcpEvent {
    public ErrorMsgEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public ErrorMsgEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
