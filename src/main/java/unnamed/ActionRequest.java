/*
 * Event type whose two constructors pass all five arguments unchanged to CtcpEvent; one takes a
 * Package as the other party and the other takes a second ConnectionHolder.
 */
package unnamed;

/**
 * CTCP SOURCE request.
 */
public class ActionRequest extends CtcpEvent {

    public ActionRequest(Session s, ConnectionHolder sourceHolder, Package source, String type, String action) {
        super(s, sourceHolder, source, type, action);
    }

    public ActionRequest(Session s, ConnectionHolder sourceHolder, ConnectionHolder target, String type, String action) {
        super(s, sourceHolder, target, type, action);
    }
}
