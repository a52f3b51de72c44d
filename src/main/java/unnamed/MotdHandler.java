/*
 * Gathers message-of-the-day lines into a list and fires one MotdEvent with it from finish. The
 * constructor takes the begin code before the code array and wraps it in a one-element array for
 * the base class. channelNameFrom returns an empty string for every line.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class MotdHandler extends MessageHandler {
  ReplyDispatcher imp;

  public MotdHandler( ReplyDispatcher r, int begin, int[] mm, int end ) {
    super( new int[] { begin }, mm, end );

    imp = r;
  }

  @Override
  public Object createState( String name ) {
    return new LinkedList();
  }

  @Override
  public void handleLine( Object state, int code, String prefix, String line ) {
    // do normal handling of the line
    List st = ( List ) state;
    st.add( line );
  }

  @Override
  public void finish( Object state ) {
    List st = ( List ) state;
    // do general handling of the created state
    MotdEvent tpc = new MotdEvent( imp.client, st );
    imp.client.fireMotd( tpc );
  }

  @Override
  public String channelNameFrom( int code, String prefix, String text ) {
    return "";
  }

  @Override
  public String toString() {
    return "MOTDhandler";
  }
}
