package unnamed;

import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Collects the channel list into two parallel lists, a TopicInfo and a user count per line at the
 * same index. On finish they are fired as one ListEvent.
 */
public class ListHandler extends MessageHandler {

  ReplyDispatcher rd;

  public class ListEntry {
    public List entries = new LinkedList();

    public List counts = new LinkedList();
  }

  public ListHandler( ReplyDispatcher d, int[] codes, int begin, int end ) {
    super( codes, begin, end );
    rd = d;
  }

  @Override
  public Object createState( String name ) {
    return new ListEntry();
  }

  @Override
  public void handleLine( Object state, int code, String prefix, String line ) {

    ListEntry st = ( ListEntry ) state;
    // parse the list
    StringTokenizer stt = new StringTokenizer( MessageBuilder.join( prefix,
        " ", line ) );
    String token = stt.nextToken(); // nick
    token = stt.nextToken(); // channel
    // Lines need at least three tokens. The rest of the line after them, if present, is taken as
    // the topic, and an absent or empty one leaves the TopicInfo without text.
    String cnt = stt.nextToken();
    String topic = null;
    if( stt.hasMoreTokens() ) {
      topic = stt.nextToken( "" ).trim();

    } // if contains a topic

    Package ch = rd.client.getChannel( token );
    // A non-numeric count is stored as -1.
    int count = -1;
    try {
      count = Integer.parseInt( cnt );
    } catch( Exception exc ) {

    }
    MessageText mt = null;
    if( topic != null && topic.length() > 0 ) {
      mt = new MessageText( rd.client, topic );
    }
    TopicInfo ti = new TopicInfo( ch, mt );
    st.entries.add( ti );
    st.counts.add( new Integer( count ) );
  }

  @Override
  public void finish( Object state ) {
    ListEntry st = ( ListEntry ) state;
    // we have got the list; now dispatch it
    ListEvent ele = new ListEvent( rd.client, st.entries, st.counts );
    rd.client.fireList( ele );
  }

  @Override
  public String channelNameFrom( int code, String prefix, String text ) {
    // Every line yields the same empty key instead of a channel name, so lines from different
    // channels are not told apart by key.
    return "";
  }

  @Override
  public String toString() {
    return "LISThandler";
  }
}
