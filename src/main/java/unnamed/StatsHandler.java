/*
 * Collects the lines of a server statistics reply into one StatsData and fires a single StatsEvent
 * from finish. handleLine joins prefix and line, drops the first token, and reads fields by fixed
 * token position according to the reply code. Each code writes its own fields, so a repeated code
 * overwrites the earlier line's values. Numbers go through pint, so a non-numeric field reads as
 * -1. Fields that no received line set keep Java defaults: null strings and zero numbers.
 */
package unnamed;

import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class StatsHandler extends MessageHandler {
    /**
     * Holds only a server name; one is created for each 212 line.
     */
    public class StatsServer {
        public String serverName;
    }

    public class StatsData {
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

        public String serverName2;

        public int userCount2;

        public int channelCount;

        public int clientCount;

        public int serverCount;

        public int operCount;

        public long uptimeMillis;

        public String lastLine;

        public String ownerName;

        public String ownerHost;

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

        /**
         * A TreeMap keyed by server name, so entries stay sorted by name and a second line for the
         * same server replaces the first.
         */
        public Map extras = new TreeMap();

    }

    ReplyDispatcher imp;

    /**
     * The same code array is passed to the base class twice; ReplyDispatcher uses 219 as the end
     * code.
     */
    public StatsHandler( ReplyDispatcher r, int[] mm, int end ) {
        super( mm, mm, end );
        imp = r;

    }

    @Override
    public Object createState( String username ) {
        return new StatsData();
    }

    /**
     * Parses an int, or returns -1 for null, non-numeric or out-of-range text. For example, "42"
     * gives 42 and "abc" gives -1, so a real -1 cannot be told apart from a failure.
     */
    public final int pint( String str ) {
        try {
            return Integer.parseInt( str );
        } catch( Exception exc ) {
            return -1;
        }
    }

    @Override
    public void handleLine( Object state, int code, String prefix,
                            String line ) {
        StatsData st = ( StatsData ) state;

        StringTokenizer stt =
            new StringTokenizer( MessageBuilder.join( prefix, " ",
                                                      line ) );
        stt.nextToken();
        // Codes not listed here are ignored, and the state keeps whatever earlier lines stored.
        switch( code ) {

        case 212:
            // the counts are parsed but not kept
            StatsServer ss = new StatsServer();
            ss.serverName = stt.nextToken();
            // The first count is read outside any try, so a 212 line with only a server name
            // throws out of handleLine. The next two counts are optional: a missing one is printed
            // and skipped.
            pint( stt.nextToken() );
            try {
                pint( stt.nextToken() );
            } catch( Exception exc ) {
                exc.printStackTrace();
            }
            try {
                pint( stt.nextToken() );
            } catch( Exception exc ) {
                exc.printStackTrace();
            }

            st.extras.put( ss.serverName, ss );
            break;

        case 242:
            // A 242 line is kept as raw text without tokenising, and only the last one received
            // survives.
            st.lastLine = line;
            break;

        // Needs seven tokens after the first. Their order is server name, then five counts, then
        // uptime seconds.
        case 211:
            st.serverName2 = stt.nextToken();
            st.userCount2 = pint( stt.nextToken() );
            st.channelCount = pint( stt.nextToken() );
            st.clientCount = pint( stt.nextToken() );
            st.serverCount = pint( stt.nextToken() );
            st.operCount = pint( stt.nextToken() );

            try {
                // Seconds become milliseconds, so 3600 gives 3600000; a missing or non-numeric
                // value sets -1.
                st.uptimeMillis =
                    Long.parseLong( stt.nextToken() ) * 1000;
            } catch( Exception e ) {
                st.uptimeMillis = -1;
            }
            break;
        // The second and fourth tokens are read and discarded. The third is the owner name, the
        // fifth the host, the sixth the maximum user count and the seventh the time.
        case 213:
            stt.nextToken();
            st.ownerName = stt.nextToken();
            stt.nextToken();
            st.ownerHost = stt.nextToken();
            st.maxUsers =
                pint( stt.nextToken() );
            st.ownerTime = stt.nextToken();
            break;
        case 216:
            stt.nextToken();
            st.kickHost = stt.nextToken();
            // nextElement returns the same token as nextToken, typed as Object, and it is
            // discarded here.
            stt.nextElement();
            st.kickName = stt.nextToken();
            st.kickCount
                = pint( stt.nextToken() );
            st.kickTime = stt.nextToken();
            break;
        case 214:
            stt.nextToken();
            st.relayHost = stt.nextToken();
            stt.nextToken();
            st.relayPort = stt.nextToken();
            st.relayCount
                = pint( stt.nextToken() );
            st.relayMode = stt.nextToken();
            break;
        case 215:
            stt.nextToken();
            st.nickHost = stt.nextToken();
            stt.nextToken();
            st.nickName = stt.nextToken();
            st.nickCount
                = pint( stt.nextToken() );
            st.nickTime = stt.nextToken();
            break;
        case 241:

            stt.nextToken();
            st.banHost = stt.nextToken();
            stt.nextToken();
            st.serverName = stt.nextToken();
            st.userCount
                = pint( stt.nextToken() );

            break;
        case 243:

            stt.nextToken();
            st.connectTime = stt.nextToken();
            stt.nextToken();
            st.linkHost = stt.nextToken();

            break;

        case 244:
            stt.nextToken();
            st.ircdVersion = stt.nextToken();
            stt.nextToken();
            st.network = stt.nextToken();

            break;

        case 218:
            stt.nextToken();
            st.operName = stt.nextToken();
            // Days, hours and minutes are read as three separate numbers, and each is -1 if it
            // does not parse.
            st.uptimeDays = pint( stt.nextToken() );
            st.hours = pint( stt.nextToken() );
            st.minutes = pint( stt.nextToken() );
            break;

        }

    }

    @Override
    public void finish( Object state ) {
        StatsData st = ( StatsData ) state;
        // do general handling of the created state
        StatsEvent ee =
            new StatsEvent( imp.client, st.serverName2, st.userCount2,
                            st.channelCount, st.clientCount, st.serverCount,
                            st.operCount, st.uptimeMillis, st.lastLine,
                            st.ownerName, st.ownerHost, st.ownerTime,
                            st.maxUsers, st.relayHost, st.relayPort,
                            st.relayMode, st.relayCount, st.nickHost,
                            st.nickName, st.nickTime, st.nickCount, st.kickHost,
                            st.kickName, st.kickTime, st.kickCount, st.banHost,
                            st.serverName, st.userCount, st.operName,
                            st.uptimeDays, st.hours, st.minutes, st.connectTime,
                            st.linkHost, st.ircdVersion, st.network );
        imp.client.fireStats( ee );
    }

    @Override
    public String channelNameFrom( int code, String prefix, String text ) {
        // One request at a time: its lines carry no common second word (242 has none), so all
        // share the empty key.
        return "";
    }

    @Override
    public String toString() {
        return "STATShandler";
    }
}
