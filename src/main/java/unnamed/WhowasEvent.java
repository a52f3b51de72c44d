/*
 * Holds one WHOWAS reply's session, user and nick string as public fields that the constructor
 * sets.
 */
package unnamed;

/**
 * A WHOWAS reply: the user and the text of its last line.
 */
public class WhowasEvent {
    public Session session;
    public ConnectionHolder user;
    public String nick;

    public WhowasEvent(Session session, ConnectionHolder user, String nick) {
        this.session = session;
        this.user = user;
        this.nick = nick;
    }
}
