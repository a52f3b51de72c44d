/*
 * Bundles the session, the channel, the joined flag and the member list of one NAMES reply. Every
 * field is public and can be reassigned after construction.
 */
package unnamed;

import java.util.List;

/**
 * A channel's NAMES reply: its members, and whether any was new.
 */
public class NamesEvent {
    public Session session;
    public Package channel;
    public boolean joined;
    public List members;

    public NamesEvent(Session session, Package channel, boolean joined, List members) {
        this.session = session;
        this.channel = channel;
        this.joined = joined;
        this.members = members;
    }
}
