package unnamed;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Merges names lines into the channel's member map and fires one NamesEvent. joined tells whether
 * any member was added.
 */
public class NamesHandler extends MessageHandler {

public class NamesEntry {
    public boolean joined = false;

    public List names = new LinkedList();

    public Package channel;

    public NamesEntry( String channame ) {
	channel = dispatcher.client.getChannel( channame );
    }
}

ReplyDispatcher dispatcher;

public NamesHandler( ReplyDispatcher d, int[] mm, int begin, int end ) {
    super( mm, begin, end );
    dispatcher = d;
}

@Override
public Object createState( String channel ) {
    return new NamesEntry( channel );
}

@Override
public void handleLine( Object state, int code, String prefix,
	String line ) {
    // do normal handling of the line
    NamesEntry st = ( NamesEntry ) state;

    String prf = MessageBuilder.join( prefix, " ", line );
    StringTokenizer stt = new StringTokenizer( prf );
    stt.nextToken(); // nick
    String n = stt.nextToken(); // channel or "@"?
    // An optional "@", "*" or "=" marker before the channel is skipped.
    if( n.equals( "@" ) || n.equals( "*" ) || n.equals( "=" ) ) {
	n = stt.nextToken();
    }
    while( stt.hasMoreTokens() ) {
	n = stt.nextToken();
	int oplev = 0;
	// StringTokenizer never yields empty tokens, so charAt(0) is in range. "@" gives level 2, "+"
	// gives 1 and no prefix gives 0, so "@a +b c" gives a=2, b=1, c=0.
	if( n.charAt( 0 ) == '@' ) {
	    oplev = 2;
	    n = n.substring( 1 );
	} else if( n.charAt( 0 ) == '+' ) {
	    n = n.substring( 1 );
	    oplev = 1;
	}
	ConnectionHolder cct = dispatcher.client.getUser( n );
	Module cu = st.channel.members.get( cct.getName() );

	if( cu == null ) {
	    // A new member is stored only while the channel is still registered with the client.
	    // Otherwise the Module goes only into the event's list.
	    cu = new Module( st.channel, cct, oplev );
	    // if this channel has not disappeared
	    if( dispatcher.client.channels.containsKey(st.channel.name ) ) {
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

	} // op or voice level changed
	// Every listed nick, stored or not, goes into the event's names.
	st.names.add( cu );

    } // while has more tokens
}

// "( "=" / "*" / "@" ) <channel>
// :[ "@" / "+" ] <nick> *( " " [ "@" / "+" ] <nick> )
// - "@" is used for secret channels, "*" for private
// channels, and "=" for others (public channels).
@Override
public String channelNameFrom( int code, String prefix, String line ) {
    // Returns the channel token after the optional marker, so prefix "me = #chan" gives "#chan".
    // Other codes fall back to the base class.
    if( code == 353 ) {
	String prf = MessageBuilder.join( prefix, " ", line );
	StringTokenizer stt = new StringTokenizer( prf );
	stt.nextToken(); // nick
	String n = stt.nextToken(); // channel or "@"?
	if( n.equals( "@" ) || n.equals( "*" ) || n.equals( "=" ) ) {
	    n = stt.nextToken();
	}

	return n;
    } // 353
    else {
	return super.channelNameFrom( code, prefix, line );
    }

}

@Override
public void finish( Object state ) {
    NamesEntry st = ( NamesEntry ) state;

    // do general handling of the created state
    NamesEvent we = new NamesEvent( dispatcher.client, st.channel, st.joined,
	    st.names );
    dispatcher.client.fireNames( we );
    st.channel.notifyWatchers( we );
}

@Override
public String toString() {
    return "NAMEShandler";
}
}
