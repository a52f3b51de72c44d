/*
 * Event object for a received message. The first constructor sets channel and leaves target null;
 * the second sets target and leaves channel null. Which of the two is set tells a channel message
 * from one sent to a user.
 */
package unnamed;

/**
 * A PRIVMSG or NOTICE text: the sender, the channel or user it went to, and the text.
 */
public class MessageEvent {
    public Session session;
    public ConnectionHolder user;
    public Package channel;
    public ConnectionHolder target;
    public MessageText text;

    public MessageEvent(Session session, ConnectionHolder user, Package channel, MessageText text) {
        this.session = session;
        this.user = user;
        this.channel = channel;
        this.text = text;
    }

    public MessageEvent(Session session, ConnectionHolder user, ConnectionHolder target, MessageText text) {
        this.session = session;
        this.user = user;
        this.target = target;
        this.text = text;
    }
}
