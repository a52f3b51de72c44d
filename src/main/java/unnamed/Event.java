package unnamed;

/**
 * A join (type 1), part (2), kick (4) or quit (8): the channel (null for a quit told to the
 * session), the user, the message and, for a kick, the kicked user.
 */
public class Event {
    public Session session;
    public Package channel;
    public ConnectionHolder user;
    public int type;
    public MessageText message;
    public ConnectionHolder target;

    public Event(Session session, Package channel, ConnectionHolder user, int type) {
        this.session = session;
        this.channel = channel;
        this.user = user;
        this.type = type;
    }

    public Event(Session session, Package channel, ConnectionHolder user, int type, MessageText message) {
        this.session = session;
        this.channel = channel;
        this.user = user;
        this.type = type;
        this.message = message;
    }

    public Event(Session session, Package channel, ConnectionHolder user, int type, MessageText message, ConnectionHolder target) {
        this.session = session;
        this.channel = channel;
        this.user = user;
        this.type = type;
        this.message = message;
        this.target = target;
    }
}
