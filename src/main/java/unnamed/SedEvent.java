/*
 * Passes every argument to CtcpEvent. The two constructors differ only in whether the target is a
 * Package or a ConnectionHolder.
 */
package unnamed;

/**
 * CTCP SED.
 */
public class SedEvent extends CtcpEvent {
    public SedEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public SedEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
