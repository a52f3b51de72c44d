/*
 * The lists are raw, so elements need casting; both are kept as given, not copied.
 */
package unnamed;

import java.util.List;

/**
 * The channel list: a TopicInfo and a user count per channel at the same index.
 */
public class ListEvent {
    public Session session;
    public List topics;
    public List counts;

    public ListEvent(Session session, List topics, List counts) {
        this.session = session;
        this.topics = topics;
        this.counts = counts;
    }
}
