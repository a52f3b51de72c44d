/*
 * Holds one CTCP message's data in public fields that callers fill through one of two constructors
 * and read directly. The Package constructor leaves target null and the ConnectionHolder one
 * leaves channel null, so exactly one of the two is set by construction.
 */
package unnamed;

/**
 * A CTCP request or reply split out of a PRIVMSG or NOTICE: the sender, the channel or user it
 * went to, the CTCP command and the rest of its token.
 */
public class CtcpEvent {
    public Session session;
    public ConnectionHolder user;
    public Package channel;
    public ConnectionHolder target;
    public String command;
    public String message;

    public CtcpEvent(Session session, ConnectionHolder user, Package channel, String command, String message) {
        this.session = session;
        this.user = user;
        this.channel = channel;
        this.command = command;
        this.message = message;
    }

    public CtcpEvent(Session session, ConnectionHolder user, ConnectionHolder target, String command, String message) {
        this.session = session;
        this.user = user;
        this.target = target;
        this.command = command;
        this.message = message;
    }
}
