/*
 * Builds one TopicInfo per channel from topic reply lines. finish wraps it in a TopicChanged,
 * fires it to client listeners and then notifies the channel's watchers. A 332 line sets the topic
 * text, a 333 line sets the setter and the time, and a 331 line leaves the topic unset.
 */
package unnamed;

import java.util.Date;
import java.util.StringTokenizer;

public class TopicHandler extends MessageHandler {
  ReplyDispatcher imp;

  public TopicHandler( ReplyDispatcher handler, int[] mm, int end ) {
    // The same code array serves as both arrays for the base class, and 333 ends the reply.
    super( mm, mm, end );
    imp = handler;
  }

  @Override
  public Object createState( String channel ) {
    return new TopicInfo( imp.client.getChannel( channel ) );
  }

  @Override
  public void handleLine( Object state, int code, String prefix,
                          String line ) {
    TopicInfo st = ( TopicInfo ) state;

    if( code == 332 ) {
      st.topic = new MessageText( imp.client, line );
    } else if( code == 331 ) {
      // nothing is recorded from this reply
    } else if( code == 333 ) { // pick up the 'topic set by and when' message
      // The setter is the third token of the prefix; a shorter prefix throws
      // NoSuchElementException before anything is stored.
      StringTokenizer stt = new StringTokenizer( prefix );
      stt.nextToken(); // my nick
      stt.nextToken(); // channel
      String n = stt.nextToken();
      st.setter = imp.client.getUser( n );
      try {
        // The line holds seconds, so it is multiplied by 1000 for Date. A non-numeric time is
        // ignored, and the date stays as it was.
        long ticks = Long.parseLong( line ) * 1000;
        st.date = new Date( ticks );
      } catch( Exception exc ) {}
    }
  }

  @Override
  public void finish( Object state ) {
    TopicInfo st = ( TopicInfo ) state;

    TopicChanged tpc = new TopicChanged( imp.client, st );
    imp.client.fireTopic( tpc );
    
    st.channel.notifyWatchers(tpc);
  }

  @Override
  public String toString() {
    return "TOPIChandler";
  }
}
