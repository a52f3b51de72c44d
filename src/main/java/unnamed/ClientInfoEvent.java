/*
 * Has two constructors: one for a request sent to a channel and one for a request sent directly to
 * a user; both pass everything on to CtcpEvent.
 */
package unnamed;

/**
 * CTCP CLIENTINFO request.
 */
public class ClientInfoEvent extends CtcpEvent {
    public ClientInfoEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public ClientInfoEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
