/*
 * Holds the parts of one WHOIS reply, exactly as passed to its constructor, as public fields for
 * handlers to read; nothing is parsed or checked here.
 */
package unnamed;

import java.util.Date;
import java.util.List;

/**
 * A WHOIS reply gathered.
 */
public class WhoisEvent {
    public Session session;
    public ConnectionHolder user;
    public String host;
    public String serverInfo;
    public String realName;
    public String server;
    public boolean oper;
    public Date lastActive;
    public boolean away;
    public long signOnTime;
    public MessageText idleTime;
    /**
     * The raw list reference is stored as given, so later changes made through the creator's
     * reference show here too.
     */
    public List channels;

    public WhoisEvent(Session session, ConnectionHolder user, String host, String serverInfo, String realName, String server, boolean oper, Date lastActive, boolean away, long signOnTime, MessageText idleTime, List channels) {
        this.session = session;
        this.user = user;
        this.host = host;
        this.serverInfo = serverInfo;
        this.realName = realName;
        this.server = server;
        this.oper = oper;
        this.lastActive = lastActive;
        this.away = away;
        this.signOnTime = signOnTime;
        this.idleTime = idleTime;
        this.channels = channels;
    }
}
