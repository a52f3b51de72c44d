/*
 * Adds no fields or logic: both constructors forward to CtcpEvent unchanged, so only the type
 * marks a DCC CHAT offer for whoever handles the event.
 */
package unnamed;

/**
 * CTCP DCC CHAT offer.
 */
public class DccChatEvent extends CtcpEvent {
    public DccChatEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public DccChatEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
