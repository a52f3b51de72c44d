/*
 * Plain mutable holder handed to listeners for one invite; the constructor sets all four fields
 * and nothing here checks them.
 */
package unnamed;

/**
 * Reply 341: the channel and the two users the reply names.
 */
public class InviteEvent {
    public Session session;
    public Package channel;
    public ConnectionHolder user;
    public ConnectionHolder by;

    public InviteEvent(Session session, Package channel, ConnectionHolder user, ConnectionHolder by) {
        this.session = session;
        this.channel = channel;
        this.user = user;
        this.by = by;
    }
}
