/*
 * Adds no fields or logic: both constructors forward to CtcpEvent unchanged, so only the type
 * marks a DCC SEND offer for whoever handles the event.
 */
package unnamed;

/**
 * CTCP DCC SEND offer.
 */
public class DccSendEvent extends CtcpEvent {
    public DccSendEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public DccSendEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
