/*
 * Gathers every info reply line, unchanged, into a list and fires one InfoEvent holding that list
 * from finish. channelNameFrom returns an empty string for every line, so lines are never told
 * apart by channel.
 */
package unnamed;

import java.util.LinkedList;
import java.util.List;

public class InfoHandler extends MessageHandler {
  ReplyDispatcher imp;

  public InfoHandler( ReplyDispatcher r, int[] mm, int begin, int end ) {
    super( mm, begin, end );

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
    InfoEvent tpc = new InfoEvent( imp.client, st );
    imp.client.fireInfo( tpc );
  }

  @Override
  public String channelNameFrom( int code, String prefix, String text ) {
    return "";
  }

  @Override
  public String toString() {
    return "INFOhandler";
  }
}
