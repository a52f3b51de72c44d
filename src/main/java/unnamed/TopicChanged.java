/*
 * Pairs a Session with the TopicInfo it concerns; both fields are public and mutable.
 */
package unnamed;

/**
 * A channel's topic, from a TOPIC change or the replies 332/333.
 */
public class TopicChanged {
    public Session session;
    public TopicInfo info;

    public TopicChanged(Session session, TopicInfo info) {
        this.session = session;
        this.info = info;
    }
}
