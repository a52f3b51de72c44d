/*
 * Holds one channel's ban list as three parallel untyped lists: an entry's mask, setter and date
 * share the same index.
 */
package unnamed;

import java.util.List;

/**
 * A channel's ban list: mask, setter and date per entry at the same index.
 */
public class BanListEvent {
    public Session session;
    public Package channel;
    public List masks;
    public List setters;
    public List dates;

    public BanListEvent(Session session, Package channel, List masks, List setters, List dates) {
        this.session = session;
        this.channel = channel;
        this.masks = masks;
        this.setters = setters;
        this.dates = dates;
    }
}
