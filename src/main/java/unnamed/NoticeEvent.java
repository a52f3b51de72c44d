/*
 * Only forwards to CtcpEvent. The two constructors differ in whether the event is addressed to a
 * channel or to a single user as target.
 */
package unnamed;

/**
 * A CTCP reply with a command no other reply type takes.
 */
public class NoticeEvent extends CtcpEvent {
    public NoticeEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public NoticeEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
