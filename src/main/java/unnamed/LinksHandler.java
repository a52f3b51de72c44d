/*
 * Builds a server link list in a LinkEntry. Each line adds a server name, a hop count and a
 * description to three parallel lists that always grow together. The hub is whatever string
 * createState received. finish passes the three lists with the hub to one LinkListEvent fired on
 * the client.
 */
package unnamed;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class LinksHandler extends MessageHandler {
    ReplyDispatcher imp;

    public class LinkEntry {
        public List servers = new Vector();

        public List descriptions = new Vector();

        /**
         * Hop counts are kept as unparsed strings, exactly as they appeared in the line.
         */
        public List hops = new Vector();

        public String hub;
        public LinkEntry( String h ) {
            hub = h;
        }
    }

    public LinksHandler( ReplyDispatcher r, int[] mm, int begin,
                         int end ) {
        super( mm, begin, end );

        imp = r;
    }

    @Override
    public Object createState( String username ) {
        return new LinkEntry( username );
    }

    @Override
    public void handleLine( Object state, int code, String prefix,
                            String line ) {
        // do normal handling of the line
        LinkEntry st = ( LinkEntry ) state;
        // The third and fourth tokens of prefix and line joined are the server and the hop count.
        // A line with fewer than four tokens throws NoSuchElementException before anything is
        // added.
        StringTokenizer stt =
            new StringTokenizer( MessageBuilder.join( prefix, " ",
                                                      line ) );
        stt.nextToken();
        stt.nextToken();
        String server = stt.nextToken();
        String hops = stt.nextToken();
        // The description is the line minus its first word, so "2 leaf server" gives "leaf
        // server".
        String descr = ReplyDispatcher.removeFirstWord( line );
        st.servers.add( server );
        st.descriptions.add( descr );
        st.hops.add( hops );
    }

    @Override
    public void finish( Object state ) {
        LinkEntry st = ( LinkEntry ) state;
        // do general handling of the created state
        LinkListEvent linkEvent =
            new LinkListEvent( imp.client, st.hub, st.servers, st.descriptions,
                               st.hops );
        imp.client.fireLinks( linkEvent );

    }

    @Override
    public String toString() {
        return "LINKShandler";
    }
}
