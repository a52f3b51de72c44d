/*
 * Builds one WhowasEntry per queried nick and looks that user up through the client when the state
 * is created. Each line stores its trailing text in nick, so the last line wins. finish fires a
 * WhowasEvent carrying the user and that text.
 */
package unnamed;

import java.util.StringTokenizer;

public class WhowasHandler extends MessageHandler {

public class WhowasEntry {
    public ConnectionHolder user; // nick
    public String nick;

    public WhowasEntry( String u ) {

	user = dispatcher.client.getUser( u );
    }
}

ReplyDispatcher dispatcher;

public WhowasHandler( ReplyDispatcher d, int[] mm, int begin, int end ) {
    super( mm, begin, end );
    dispatcher = d;
}

@Override
public Object createState( String username ) {
    return new WhowasEntry( username );
}

@Override
public void handleLine( Object state, int code, String prefix,
	String line ) {
    // do normal handling of the line
    WhowasEntry st = ( WhowasEntry ) state;
    // The four prefix tokens are read and discarded. A prefix with fewer than four tokens throws
    // NoSuchElementException before nick is set.
    StringTokenizer stt = new StringTokenizer( prefix );
    stt.nextToken(); // my nick
    stt.nextToken(); // the whowas one's nick
    stt.nextToken(); // user
    stt.nextToken(); // host
    st.nick = line;

}

@Override
public void finish( Object state ) {
    WhowasEntry st = ( WhowasEntry ) state;

    WhowasEvent we = new WhowasEvent( dispatcher.client, st.user, st.nick );
    dispatcher.client.fireWhowas( we );
}

@Override
public String toString() {
    return "WHOWAShandler";
}
}
