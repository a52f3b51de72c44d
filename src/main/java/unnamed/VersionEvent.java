/*
 * A CTCP VERSION request event, built for either a channel or a direct target, with every argument
 * passed on to CtcpEvent.
 */
package unnamed;

/**
 * CTCP VERSION request.
 */
public class VersionEvent extends CtcpEvent {
    public VersionEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public VersionEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
