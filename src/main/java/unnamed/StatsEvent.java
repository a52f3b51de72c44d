/*
 * A plain holder for one STATS reply. The constructor copies its 36 arguments, in declaration
 * order, into public mutable fields of the same names, with no checks. Counts are int, except
 * uptimeMillis, which is a long. Hosts, names, times, modes and versions stay unparsed strings.
 */
package unnamed;

/**
 * A STATS reply gathered; fields no line set keep null or 0.
 */
public class StatsEvent {
    public Session session;
    /**
     * serverName2 and userCount2 are filled from their own arguments, separate from serverName and
     * userCount, so the pairs can differ.
     */
    public String serverName2;
    public int userCount2;
    public int channelCount;
    public int clientCount;
    public int serverCount;
    public int operCount;
    /**
     * Uptime is given twice, as uptimeMillis and as uptimeDays, hours and minutes. Nothing here
     * keeps the two consistent.
     */
    public long uptimeMillis;
    public String lastLine;
    public String ownerName;
    public String ownerHost;
    /**
     * ownerTime, nickTime, kickTime and connectTime are raw strings, never converted to dates.
     */
    public String ownerTime;
    public int maxUsers;
    public String relayHost;
    public String relayPort;
    public String relayMode;
    public int relayCount;
    public String nickHost;
    public String nickName;
    public String nickTime;
    public int nickCount;
    public String kickHost;
    public String kickName;
    public String kickTime;
    public int kickCount;
    public String banHost;
    public String serverName;
    public int userCount;
    public String operName;
    public int uptimeDays;
    public int hours;
    public int minutes;
    public String connectTime;
    public String linkHost;
    public String ircdVersion;
    public String network;

    /**
     * Many neighbouring parameters share a type, for example nickCount and kickCount. Swapping two
     * such arguments compiles silently and stores each value in the wrong field.
     */
    public StatsEvent(Session session, String serverName2, int userCount2, int channelCount, int clientCount, int serverCount, int operCount, long uptimeMillis, String lastLine, String ownerName, String ownerHost, String ownerTime, int maxUsers, String relayHost, String relayPort, String relayMode, int relayCount, String nickHost, String nickName, String nickTime, int nickCount, String kickHost, String kickName, String kickTime, int kickCount, String banHost, String serverName, int userCount, String operName, int uptimeDays, int hours, int minutes, String connectTime, String linkHost, String ircdVersion, String network) {
        this.session = session;
        this.serverName2 = serverName2;
        this.userCount2 = userCount2;
        this.channelCount = channelCount;
        this.clientCount = clientCount;
        this.serverCount = serverCount;
        this.operCount = operCount;
        this.uptimeMillis = uptimeMillis;
        this.lastLine = lastLine;
        this.ownerName = ownerName;
        this.ownerHost = ownerHost;
        this.ownerTime = ownerTime;
        this.maxUsers = maxUsers;
        this.relayHost = relayHost;
        this.relayPort = relayPort;
        this.relayMode = relayMode;
        this.relayCount = relayCount;
        this.nickHost = nickHost;
        this.nickName = nickName;
        this.nickTime = nickTime;
        this.nickCount = nickCount;
        this.kickHost = kickHost;
        this.kickName = kickName;
        this.kickTime = kickTime;
        this.kickCount = kickCount;
        this.banHost = banHost;
        this.serverName = serverName;
        this.userCount = userCount;
        this.operName = operName;
        this.uptimeDays = uptimeDays;
        this.hours = hours;
        this.minutes = minutes;
        this.connectTime = connectTime;
        this.linkHost = linkHost;
        this.ircdVersion = ircdVersion;
        this.network = network;
    }
}
