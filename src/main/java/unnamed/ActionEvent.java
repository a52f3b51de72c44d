/*
 * A CTCP ACTION event. Both constructors pass every argument unchanged to CtcpEvent: one is for a
 * channel target, the other for a user target.
 */
package unnamed;

/**
 * CTCP ACTION ("/me").
 */
public class ActionEvent extends CtcpEvent {
    public ActionEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        super(session, user, channel, command, message);
    }

    public ActionEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        super(session, user, target, command, message);
    }
}
