/*
 * Collects a channel's ban-list reply lines into one BanListEntry per channel and fires them as a
 * single event when the list ends. createState looks the channel up through the dispatcher's
 * client. handleLine appends one mask, setter and date per line to three parallel vectors, so
 * index i in each list describes the same ban. finish wraps the three lists in a BanListEvent,
 * fires it to client listeners and then notifies the channel's watchers.
 */
package unnamed;

import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class BanListHandler extends MessageHandler {

/**
 * The three vectors stay the same length because handleLine always adds to all three, even when a
 * line fails to parse.
 */
public class BanListEntry {

    public Vector masks = new Vector();
    public Vector setters = new Vector();
    public Vector dates = new Vector();

    public Package channel;

    public BanListEntry( String channame ) {
	channel = dispatcher.client.getChannel( channame );
    }
}

ReplyDispatcher dispatcher;

public BanListHandler( ReplyDispatcher d, int[] mm, int begin, int end ) {
    super( mm, begin, end );
    dispatcher = d;
}

@Override
public Object createState( String channel ) {
    return new BanListEntry( channel );
}

@Override
public void handleLine( Object state, int code, String prefix,
	String line ) {
    // do normal handling of the line
    BanListEntry st = ( BanListEntry ) state;
    Date at;
    ConnectionHolder ate = null;
    try {
	StringTokenizer stt = new StringTokenizer( prefix );
	stt.nextToken(); // my nick
	stt.nextToken(); // channel
	String mask = stt.nextToken();
	String setterName = stt.nextToken();
	ConnectionHolder setter = null;
	// A setter of "*" is stored as null instead of being looked up as a user.
	if( !setterName.equals( "*" ) ) {
	    setter = dispatcher.client.getUser( setterName );
	}
	// The line holds seconds and Date wants milliseconds, so "1000000000" becomes 1000000000000.
	long ticks = Long.parseLong( line ) * 1000;
	at = new Date( ticks );
	line = mask;
	ate = setter;

    } catch( Exception exc ) {
	at = null;
    }
    st.masks.add( line );
    st.setters.add( ate );
    st.dates.add( at );
}

@Override
public void finish( Object state ) {
    BanListEntry st = ( BanListEntry ) state;
    // do general handling of the created state
    BanListEvent bee = new BanListEvent( dispatcher.client, st.channel,
	    st.masks, st.setters, st.dates );
    dispatcher.client.fireBanList( bee );
    st.channel.notifyWatchers(bee);
}

@Override
public String toString() {
    return "BANLISThandler";
}
}
