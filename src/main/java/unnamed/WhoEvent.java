/*
 * Holds one WHO reply as public fields; the four lists run in parallel, so entry i of users,
 * realNames, hosts and flags describes the same member.
 */
package unnamed;

import java.util.List;

/**
 * A WHO reply: member, real name, host and hop field per line at the same index.
 */
public class WhoEvent {
    public Session session;
    public Package channel;
    public boolean joined;
    public List users;
    public List realNames;
    public List hosts;
    public List flags;

    public WhoEvent(Session session, Package channel, boolean joined, List users, List realNames, List hosts, List flags) {
        this.session = session;
        this.channel = channel;
        this.joined = joined;
        this.users = users;
        this.realNames = realNames;
        this.hosts = hosts;
        this.flags = flags;
    }
}
