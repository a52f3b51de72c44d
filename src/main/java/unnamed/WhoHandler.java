package unnamed;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Merges who lines into the channel's member map, updates each user's away state and fires one
 * WhoEvent. The event carries parallel lists with one entry per line at the same index.
 */
public class WhoHandler extends MessageHandler {

public class WhoEntry {
    public boolean joined = false;

    public List users = new Vector();

    public List hosts = new Vector();

    public List realNames = new Vector();

    public List flags = new Vector();

    public Package channel;

    public WhoEntry( String channame ) {
	channel = dispatcher.client.getChannel( channame );
    }
}

ReplyDispatcher dispatcher;

public WhoHandler( ReplyDispatcher d, int mm, int end ) {
    // The single code is wrapped in arrays for both constructor arguments.
    super( new int[] { mm }, new int[] { mm }, end );
    dispatcher = d;
}

@Override
public Object createState( String channel ) {
    return new WhoEntry( channel );
}

@Override
public void handleLine( Object state, int code, String prefix,
	String line ) {
    // do normal handling of the line
    WhoEntry st = ( WhoEntry ) state;

    String prf = MessageBuilder.join( prefix, " ", line );
    StringTokenizer stt = new StringTokenizer( prf );
    // The first three tokens of prefix and line joined are skipped, and the server after host.
    // Fewer than nine tokens throws NoSuchElementException.
    stt.nextToken();
    stt.nextToken();
    stt.nextToken();
    String host = stt.nextToken();
    stt.nextToken(); // server
    String nick = stt.nextToken();
    String away = stt.nextToken(); // "H" or "G" status, followed by "@" or "+"
    String flags = stt.nextToken();
    String rname = ReplyDispatcher.removeFirstWord(line);
    int oplev = 0;
    // A leading 'G' marks away, and the last character sets the level. "G@" gives away and 2, "H+"
    // gives present and 1, "H" gives present and 0.
    boolean isAway = ( away.charAt( 0 ) == 'G' );
    char level = away.charAt( away.length() - 1 );
    if( level == '@' ) {
	oplev = 2;
    } else if( level == '+' ) {
	oplev = 1;
    }

    ConnectionHolder cct = dispatcher.client.getUser( nick );
    Module cu = st.channel.members.get( cct.getName() );

    if( cu == null ) {
	// A new member is stored only while the channel is still registered with the client.
	cu = new Module( st.channel, cct, oplev );
	// if this channel has not disappeared
	if( dispatcher.client.channels.containsKey( st.channel.name ) ) {
	st.channel.members.put( cu.getName(), cu );
	st.joined |= true;
	}// of the channel has not disappeared
    }// if no such member
    else if( cu.flags != oplev ) {
	// change the flags only here (change in the op level at
	// QUIT, NICK, JOIN,PART)
	cu.addFlag( oplev );
	MembershipChanged me = new MembershipChanged( dispatcher.client,
		st.channel,
		cu );
	st.channel.notifyWatchers( me );

    }// op or voice level changed
    // Away is written on every line, so it is cleared as well as set.
    cu.user.setAway( isAway );
    
    st.users.add( cu );
    st.realNames.add( rname );
    st.hosts.add( host );
    st.flags.add( flags );
}

@Override
public String channelNameFrom( int code, String prefix, String line ) {
    // Reads only the prefix: the second token, or the third after a "@", "*" or "=" marker.
    if( code == 352 ) {
	StringTokenizer stt = new StringTokenizer( prefix );
	stt.nextToken(); // nick
	String n = stt.nextToken(); // channel or "@"?
	if( n.equals( "@" ) || n.equals( "*" ) || n.equals( "=" ) ) {
	    n = stt.nextToken();
	}

	return n;
    } // 352
    else {
	return super.channelNameFrom( code, prefix, line );
    }

}

@Override
public void finish( Object state ) {
    WhoEntry st = ( WhoEntry ) state;

    // do general handling of the created state
    WhoEvent we = new WhoEvent( dispatcher.client, st.channel, st.joined,
	    st.users, st.realNames, st.hosts, st.flags );
    dispatcher.client.fireWho( we );
    st.channel.notifyWatchers(we);
}

@Override
public String toString() {
    return "WHOhandler";
}
}
