/*
 * Holds one LINKS reply as three raw lists that must keep the same length, since index i in each
 * one describes the same link.
 */
package unnamed;

import java.util.List;

/**
 * The LINKS reply: server, description and hop count per link at the same index.
 */
public class LinkListEvent {
    public Session session;
    public String hub;
    public List servers;
    public List descriptions;
    public List hops;

    public LinkListEvent(Session session, String hub, List servers, List descriptions, List hops) {
        this.session = session;
        this.hub = hub;
        this.servers = servers;
        this.descriptions = descriptions;
        this.hops = hops;
    }
}
