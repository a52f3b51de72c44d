/*
 * Turns server numeric replies and user actions (join, part, kick, quit, nick, mode, topic,
 * message, notice) into session events and channel membership changes. handleReply offers each
 * numeric reply to every reply handler and to handleModeReply and handleInvite. Each handler has
 * its own try, and a raw-line event is fired only when none claims the reply. The other handle
 * methods update members held on each Package and the client's channel map. They then fire to
 * client listeners and channel watchers in a fixed order. The handlers keep a reference back to
 * this dispatcher and reach the session through its client field.
 */
package unnamed;

import java.util.AbstractSequentialList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

public class ReplyDispatcher implements ServerListener {
    /**
     * The session that every handler reaches through this dispatcher for user and channel lookups
     * and for firing events. It is assigned only at the end of the constructor.
     */
    public Session client;
    public MessageHandler topicHandler;
    public MessageHandler listHandler;
    public MessageHandler banListHandler;
    public MessageHandler whoisHandler;
    public MessageHandler whowasHandler;
    public MessageHandler namesHandler;
    public MessageHandler whoHandler;
    public MessageHandler motdHandler;
    public MessageHandler infoHandler;
    public MessageHandler linksHandler;
    public MessageHandler statsHandler;
    /**
     * Read only by retryNick: while false, nick errors trigger nick retries; once true, they are
     * passed on as error events.
     */
    public boolean registered = false;

    public ReplyDispatcher(Session cl) {

    // TopicHandler hands the same three codes to the base class as both code arrays, and 333
    // closes the reply.
    topicHandler =
        new TopicHandler( this, new int[] { 332, 331, 333 },
                          333 );
    // 322 lines carry the list entries and 323 ends the list.
    listHandler =
        new ListHandler( this, new int[] { 321, 322, 323 }, 322, 323 );
    // Each 367 line is one ban and 368 ends the list; a self-join asks for this list with "MODE
    // <channel> +b".
    banListHandler = new BanListHandler( this, new int[] { 367, 368 }, 367, 368 );
    // Six whois codes go in as both code arrays, and 318 ends the reply.
    whoisHandler =
        new WhoisHandler( this, new int[] { 311, 312, 319, 313, 317, 330 }, 318 );

    whowasHandler =
        new WhowasHandler( this, new int[] { 314, 369 }, 314, 369 );
    namesHandler =
        new NamesHandler( this, new int[] { 353, 366 },
                          353, 366 );
    // WhoHandler wraps 352 in one-element arrays itself, and 315 ends the reply.
    whoHandler = new WhoHandler( this, 352, 315 );

    // MotdHandler takes its begin code first, before the code array.
    motdHandler =
        new MotdHandler( this, 375, new int[] { 375,
                                                372 },
                         376 );
    infoHandler =
        new InfoHandler( this, new int[] { 373, 371,
                                          374 }, 371,
                         374 );
    linksHandler =
        new LinksHandler( this, new int[] { 364, 365 },
                          364, 365 );

    // Eleven statistics codes serve as both code arrays, and 219 ends the reply.
    statsHandler =
        new StatsHandler( this, new int[] { 211,
                                            212,
                                            242,
                                            213,
                                            215,
                                            216,
                                            241,
                                            214,
                                            218,
                                            244,
                                            243 },
                          219 );
    // client is set only after the handlers are built. This is harmless because the handler
    // constructors shown only store the dispatcher and read client later, in createState.
    client = cl;

   }

    /**
     * Recovers from a rejected nick. While not registered, only 431, 432 and 433 are acted on, and any
     * other code is dropped silently. Assumes client.strategy is a Session.DefaultStrategy; any
     * other type makes the cast throw ClassCastException.
     */
    public void retryNick( int errno, String text ) {
        // The switch has a single shared case for 431, 432 and 433, so each of these codes takes
        // the same retry path.
        if( !registered ) {
            switch( errno ) {
            case 431:
            case 432:
            case 433:

            String tryNick = null;
            Session.DefaultStrategy defStrat =
                (Session.DefaultStrategy)client.strategy;
            // attempts counts rejections across calls. With stored nick "bob", the first rejection
            // sends "NICK bob_", the second "NICK _bob", and the third or any later one leaves
            // tryNick null and sends QUIT.
            defStrat.attempts++;
            if( defStrat.attempts == 1 ) {
                tryNick = MessageBuilder.build( new StringBuilder(),
                                                defStrat.session.connection.nick, "_" );
            } else if( defStrat.attempts == 2 ) {
                tryNick = MessageBuilder.startBuilder( "_" ).append(
                                                                    defStrat.session.connection.nick ).toString();
            }
            if( tryNick != null ) { // try a mutated nick
                client.connection.sendLine( "NICK " + tryNick );
            } else { // no alternatives left
                client.connection.sendLine( "QUIT" );
            }
            break;

            }
        } else {
            // Errors after registration carry no prefix; the text is passed on as the suffix.
            RawLine ln = new RawLine( client, errno, null, text );
            // After registration, no retry is attempted, whatever the code.
            client.fireError( ln );
        }
    }

    /**
     * Claims reply 341 only and returns false for any other code, so handleReply can OR the
     * result. It reads three tokens from prefix and suffix joined: the invited user, then two
     * tokens in either order. The one that ChannelNames.isChannel accepts is the channel and the
     * other is the inviter. For example, "alice #room bob" and "alice bob #room" both yield
     * channel #room and inviter bob. Fewer than three tokens throws NoSuchElementException, which
     * handleReply catches and prints.
     */
    public final boolean handleInvite( int replyno, String prefix, String suffix ) {
        if( replyno != 341 ) {
            return false;
        }
        StringTokenizer st =
            new StringTokenizer( MessageBuilder.join( prefix, " ",
                                                      suffix ) );
        ConnectionHolder whom = client.getUser(st.nextToken());

        String channel = st.nextToken();

        String by = st.nextToken();
        ConnectionHolder who = null;
        Package ch = null;
        if( ChannelNames.isChannel( channel ) ) {
            ch = client.getChannel( channel );
            who = client.getUser( by );
        } else {
            who = client.getUser( channel );
            ch = client.getChannel( by );
        }

        InviteEvent ie = new InviteEvent( client, ch, whom, who );
        client.fireInvite( ie );
        return true;

    }

    /**
     * Offers the reply to every handler in turn, even after one has matched, and ORs the results
     * so that any match counts as handled. Each call sits in its own try, so an exception in one
     * handler is printed and the rest still run. A handler that throws adds nothing to handled.
     */
    public void handleReply( int replyno, String prefix, String suffix ) {
        // Every reply is echoed to standard output before dispatch, whether or not any handler
        // claims it.
        System.out.println( "onReply(" + replyno + "," + prefix + "," + suffix +
                            ")" );
        boolean handled = false;
        try {
            handled |= whoisHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= whowasHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= namesHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= whoHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= topicHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= listHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= banListHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            // Mode replies go to handleModeReply here rather than to a MessageHandler; it returns
            // true only for 324.
            handled |= handleModeReply( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= motdHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= infoHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= linksHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            // handleInvite sits in the same chain and returns true only for 341.
            handled |= handleInvite( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        try {
            handled |= statsHandler.handle( replyno, prefix, suffix );
        } catch( Exception exc ) {
            exc.printStackTrace();
        }
        // Only replies that no handler claimed reach raw-line listeners, so a code handled
        // elsewhere is never seen there as well.
        if( !handled ) { // the message has left us unmoved

            RawLine ln = new RawLine( client, replyno, prefix, suffix );
            client.fireRawLine( ln );
        }
    }

    /**
     * Builds a topic event stamped with the local time of the call. It is fired to session
     * listeners and then to the channel's watchers.
     */
    public void handleTopic( String chname, Descriptor who, String topic ) {
        Package channel = client.getChannel( chname );
        MessageText message = null;
        // A null or whitespace-only topic leaves message null, so the TopicInfo carries no text.
        if( topic != null && topic.trim().length() > 0 ) {
            message = new MessageText( client, topic );
        }
        // The setter comes from the sender descriptor through getUserFor, and the date is the
        // local time of this call, not a time sent by the server.
        TopicInfo ti = new TopicInfo( channel, message, client.getUserFor(who), new Date());
        TopicChanged tc = new TopicChanged( client, ti );
        client.fireTopic( tc );
        channel.notifyWatchers(tc);
    }

    /**
     * Trims the input, then returns everything from the first non-whitespace character after the
     * first whitespace run. Spacing inside the rest is kept: "  nick  rest of it " gives "rest of
     * it". Handlers call it repeatedly to peel off leading fields one at a time.
     */
    public static String removeFirstWord( String s ) {
        String st = s.trim();
        boolean inWhitespace = false;
        for( int i = 0; i < st.length(); i++ ) {
            if( !inWhitespace ) {
                if( Character.isWhitespace( st.charAt( i ) ) ) {
                    inWhitespace = true;
                }
            } else {
                if( !Character.isWhitespace( st.charAt( i ) ) ) {
                    return st.substring( i );
                }
            }

        }
        // Reached for an empty or one-word string, such as "nick", which gives "".
        return "";
    }

    /**
     * Our own quit is recognised by comparing the user's name to the connection nick, ignoring
     * case. In that case, every channel gets an own-leave event and is then removed from the
     * client. Anyone else's quit fires one leave event with no channel to general listeners. Then,
     * in each shared channel, observers are notified before the user is dropped from that
     * channel's members.
     */
    public void handleQuit( Descriptor who, String message ) {
        ConnectionHolder rc = client.getUserFor(who);
        if( rc.getName().equalsIgnoreCase( client.connection.nick ) ) { // /I/ quit
            for (Iterator iter = client.getChannels().iterator(); iter.hasNext();) {
                Package ch = (Package) iter.next();
                Event ee = new Event( client, ch, rc, 8,
                                      new MessageText( client, message ) );
                // Own-leave listeners run before removeChannel, while the channel is still
                // registered with the client.
                client.fireOwnLeave( ee );
                // removeChannel runs only after fireOwnLeave, so own-leave listeners still find
                // the channel registered with the client.
                client.removeChannel( ch );
            }
        } else {
            // fire the event only to the general watchers first
            Event ee = new Event( client, null, rc, 8,
                                  new MessageText( client, message ) );
            client.fireLeave( ee );
            for (Iterator iter = client.getChannels().iterator(); iter.hasNext();) {
                Package ch = (Package) iter.next();
                // A fresh event is built for each channel so that it names that channel; channels
                // the user is not in are skipped.
                ee = new Event( client, ch, rc, 8,
                                new MessageText( client, message ) );
                if( ch.members.containsKey( rc.getName() ) ) {// a common
                    // channel
                    ch.notifyObservers(ee); // fire the event to the current
                    // channel's watchers
                    ch.members.remove( rc.getName() );
                }
            }
        }
    }

    /**
     * Claims reply 324 only. It joins prefix and suffix, drops the first word, takes the next word
     * as the channel and parses the rest as a ModeString. For example, "me #c +nt" gives channel
     * "#c" and modes "+nt". The event goes to client listeners first and then to the channel's
     * watchers. handleChannelJoin requests this reply with "MODE <channel>" after we join.
     */
    public final boolean handleModeReply( int replyno, String prefix,
                                          String suffix ) {

        if( replyno != 324 ) {
            return false;
        }
        String prsuf = prefix + " " + suffix;
        String sst = removeFirstWord( prsuf );
        String chname = firstWord( sst );
        Package ch = client.getChannel( chname );
        sst = removeFirstWord( sst );
        ModeString md = new ModeString( sst );
        ModeEvent me = new ModeEvent( client, ch, md );
        client.fireMode( me );
        ch.notifyWatchers(me);
        
        return true;

    }

    /**
     * Returns the trimmed text up to the first whitespace, or the whole trimmed text if it has
     * none. For example, "PING 123" gives "PING" and "VERSION" gives "VERSION". It is paired with
     * removeFirstWord to split a CTCP token into its command and its argument.
     */
    public static String firstWord( String s ) {
        String st = s.trim();
        for( int i = 0; i < st.length(); i++ ) {
            if( Character.isWhitespace( st.charAt( i ) ) ) {
                return st.substring( 0, i );
            }
        }
        return st;
    }

    /**
     * With parseCtcp set, the message is split into tokens and each token becomes its own event;
     * otherwise the whole message is one plain message event. Channel targets fire to session
     * listeners and the channel's watchers. Nick targets fire to the general and the private
     * listeners.
     */
    public void handlePrivmsg( String dstNick, Descriptor who, String message ) {
        if( client.parseCtcp ) {
            ConnectionHolder rc = client.getUserFor(who);
            // The cast requires tokenize to return an AbstractSequentialList; any other list type
            // throws ClassCastException before any event is fired.
            Collection col = (AbstractSequentialList) ErrorReporter.tokenize( message );
            // even tokens are plain text, odd tokens are CTCP requests
            int idx = 0;
            if( ChannelNames.isChannel(dstNick) ) {
                Package ch = client.getChannel(dstNick);
                for (Iterator iter = col.iterator(); iter.hasNext();) {
                    String es = (String) iter.next();
                    // A null token is skipped, but idx still advances below, so the even/odd
                    // parity keeps matching token positions.
                    if( es != null ) {
                        if( idx % 2 == 0 ) {
                            MessageEvent e = new MessageEvent( client, rc, ch,
                                                               new MessageText( client, es ) );
                            client.fireMessage( e );
                            ch.notifyWatchers(e);
                        } else {
                            try {

                                // For example, "ACTION waves hello" splits into subcommand
                                // "ACTION" and submessage "waves hello".
                                String subcommand = firstWord( es );
                                String submessage = removeFirstWord( es );
                                if( subcommand == null ) {
                                    CtcpEvent e = new CtcpEvent( client, rc, ch,
                                                                 subcommand, submessage );
                                    client.fireCtcp( e );
                                    ch.notifyWatchers(e);
                                } else if( subcommand.equals( "ACTION" ) ) {
                                    ActionEvent e = new ActionEvent( client, rc, ch,
                                                                     subcommand, submessage );

                                    client.fireAction( e );
                                    ch.notifyWatchers(e);

                                } else if( subcommand.equals( "DCC" ) &&
                                           firstWord( submessage ).equals( "SEND" ) ) {
                                    DccSendEvent e = new DccSendEvent( client, rc, ch,
                                                                       subcommand, submessage );
                                    client.fireDccSend( e );
                                    ch.notifyWatchers(e);
                                } else if( subcommand.equals( "DCC" ) &&
                                           firstWord( submessage ).equals( "CHAT" ) ) {
                                    DccChatEvent e = new DccChatEvent( client, rc, ch,
                                                                       subcommand, submessage );
                                    client.fireDccChat( e );
                                    ch.notifyWatchers( e );
                                } else if( subcommand.equals( "SED" ) ) {
                                    SedEvent e = new SedEvent( client, rc, ch,
                                                               subcommand, submessage );
                                    client.fireSed( e );
                                    ch.notifyWatchers(e);
                                } else if( subcommand.equals( "FINGER" ) ) {
                                    FingerEvent e = new FingerEvent( client, rc, ch,
                                                                     subcommand, submessage );
                                    client.fireFinger( e );
                                    ch.notifyWatchers( e );
                                } else if( subcommand.equals( "VERSION" ) ) {
                                    VersionEvent e = new VersionEvent( client, rc, ch,
                                                                       subcommand, submessage );
                                    client.fireVersion( e );
                                    ch.notifyWatchers( e );
                                } else if( subcommand.equals( "SOURCE" ) ) {
                                    ActionRequest e = new ActionRequest( client, rc, ch,
                                                                         subcommand, submessage );
                                    client.fireSource( e );
                                    ch.notifyWatchers(e);
                                } else if( subcommand.equals( "USERINFO" ) ) {
                                    ExportConfig e = new ExportConfig( client, rc, ch,
                                                                       subcommand, submessage );
                                    client.fireUserInfo( e );
                                    ch.notifyWatchers(e );
                                } else if( subcommand.equals( "CLIENTINFO" ) ) {
                                    ClientInfoEvent e = new ClientInfoEvent( client, rc, ch,
                                                                             subcommand, submessage );
                                    client.fireClientInfo( e );
                                    ch.notifyWatchers( e );
                                } else if( subcommand.equals( "ERRMSG" ) ) {

                                    ErrorMsgEvent e = new ErrorMsgEvent( client, rc, ch,
                                                                         subcommand, submessage );
                                    client.fireErrorMsg( e );
                                    ch.notifyWatchers(e);
                                } else if( subcommand.equals( "PING" ) ) {
                                    PingEvent e = new PingEvent( client, rc, ch,
                                                                 subcommand, submessage );
                                    client.firePing( e );
                                    ch.notifyWatchers(e);
                                } else if( subcommand.equals( "TIME" ) ) {
                                    TimeEvent e = new TimeEvent( client, rc, ch,
                                                                 subcommand, submessage );
                                    client.fireTime( e );
                                    ch.notifyWatchers(e);
                                } else {
                                    CtcpEvent e = new CtcpEvent( client, rc, ch,
                                                                 subcommand, submessage );
                                    client.fireCtcp( e );
                                    ch.notifyWatchers(e);
                                }
                            } catch( Exception ex ) {
                                System.err.println( "Error with msg='" + es +
                                                    "':" );
                                ex.printStackTrace();
                            }
                        }
                    }
                    idx++;
                }// for
            } else {
                // For a nick target, each event carries the destination user instead of a channel,
                // and no channel watchers are told.
                ConnectionHolder dst = client.getUser(dstNick);
                for (Iterator iter = col.iterator(); iter.hasNext();) {
                    String es = (String) iter.next();
                    if( es != null ) {
                        if( idx % 2 == 0 ) {
                            MessageEvent e = new MessageEvent( client, rc, dst,
                                                               new MessageText( client, es ) );
                            // fire both events
                            client.fireMessage( e );
                            client.firePrivateMessage( e );
                        } else {
                            try {
                                String subcommand = firstWord( es );
                                String submessage = removeFirstWord( es );
                                if( subcommand == null ) {
                                    CtcpEvent e = new CtcpEvent( client, rc, dst,
                                                                 subcommand, submessage );
                                    client.fireCtcp( e );
                                    client.firePrivateCtcp( e );
                                } else if( subcommand.equals( "ACTION" ) ) {
                                    ActionEvent e = new ActionEvent( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireAction( e );
                                    client.firePrivateAction( e );
                                } else if( subcommand.equals( "DCC" ) &&
                                           firstWord( submessage ).equals( "SEND" ) ) {
                                    DccSendEvent e = new DccSendEvent( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireDccSend( e );
                                    client.firePrivateDccSend( e );
                                } else if( subcommand.equals( "DCC" ) &&
                                           firstWord( submessage ).equals( "CHAT" ) ) {
                                    DccChatEvent e = new DccChatEvent( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireDccChat( e );
                                    client.firePrivateDccChat( e );
                                } else if( subcommand.equals( "SED" ) ) {
                                    SedEvent e = new SedEvent( client, rc, dst,
                                                               subcommand, submessage );
                                    client.fireSed( e );
                                    client.firePrivateSed( e );
                                } else if( subcommand.equals( "FINGER" ) ) {
                                    FingerEvent e = new FingerEvent( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireFinger( e );
                                    client.firePrivateFinger( e );
                                } else if( subcommand.equals( "VERSION" ) ) {
                                    VersionEvent e = new VersionEvent( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireVersion( e );
                                    client.firePrivateVersion( e );
                                } else if( subcommand.equals( "SOURCE" ) ) {
                                    ActionRequest e = new ActionRequest( client, rc, dst,
                                                                         subcommand, submessage );
                                    client.fireSource( e );
                                    client.firePrivateSource( e );
                                } else if( subcommand.equals( "USERINFO" ) ) {
                                    ExportConfig e = new ExportConfig( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireUserInfo( e );
                                    client.firePrivateUserInfo( e );
                                } else if( subcommand.equals( "CLIENTINFO" ) ) {
                                    ClientInfoEvent e = new ClientInfoEvent( client, rc, dst,
                                                                             subcommand, submessage );
                                    client.fireClientInfo( e );
                                    client.firePrivateClientInfo( e );
                                } else if( subcommand.equals( "ERRMSG" ) ) {
                                    ErrorMsgEvent e = new ErrorMsgEvent( client, rc, dst,
                                                                         subcommand, submessage );
                                    client.fireErrorMsg( e );
                                    client.firePrivateErrorMsg( e );
                                } else if( subcommand.equals( "PING" ) ) {
                                    PingEvent e = new PingEvent( client, rc, dst,
                                                                 subcommand, submessage );
                                    client.firePing( e );
                                    client.firePrivatePing( e );
                                } else if( subcommand.equals( "TIME" ) ) {
                                    TimeEvent e = new TimeEvent( client, rc, dst,
                                                                 subcommand, submessage );
                                    client.fireTime( e );
                                    client.firePrivateTime( e );
                                } else {
                                    CtcpEvent e = new CtcpEvent( client, rc, dst,
                                                                 subcommand, submessage );
                                    // fire both events
                                    client.fireCtcp( e );
                                    client.firePrivateCtcp( e );
                                }

                            } // try
                            catch( Exception ex ) {
                                System.err.println( "Error with msg='" + es +
                                "':" );
                                ex.printStackTrace();
                            }
                        }
                    }
                    idx++;
                }
            }

        } else {
            // Without parseCtcp, no CTCP parsing is done, and the raw message text becomes a
            // single event.
            ConnectionHolder rc = client.getUserFor( who );
            // The whole message becomes one MessageText, so any CTCP markers stay in the text
            // unparsed.
            MessageText mt = new MessageText( client, message );
            if( ChannelNames.isChannel( dstNick ) ) {
                Package ch = client.getChannel( dstNick );
                {
                    MessageEvent me = new MessageEvent( client, rc, ch, mt );
                    client.fireMessage(me );
                    ch.notifyWatchers(me);

                }
            } else {
                ConnectionHolder dst = client.getUser( dstNick );
                {
                    MessageEvent me = new MessageEvent( client, rc, dst, mt );
                    client.fireMessage(me );
                    client.firePrivateMessage(me);
                }
            }

        }
    }

    /**
     * Renames the shared user object in place, then re-keys the member entry of every channel that
     * listed the old nick: it removes the Module and re-adds the same object through addMember.
     * Listeners fire only after every channel has been updated. Watchers are then told only in
     * channels where the new name is now a member.
     */
    public void handleNickChange( Descriptor who, String newNick ) {
        ConnectionHolder oldrc = client.getUserFor(who);
        String oldNick = oldrc.getName();
        // The rename comes before the channel loop, so each re-added Module already reports the
        // new name. The event built next keeps oldNick, because the user object no longer carries
        // it.
        oldrc.name = newNick;
        ConfigBundle me = new ConfigBundle( client, oldrc, oldNick );

        for (Iterator iter = client.getChannels().iterator(); iter.hasNext();) {
            Package ch = (Package) iter.next();

            if( ch.members.containsKey( oldNick ) ) {
                Module cc = ch.members.remove( oldNick );
                ch.addMember( cc );
            }
        }
        client.fireNickChange(me);
        
        for (Iterator iter = client.getChannels().iterator(); iter.hasNext();) {
            Package ch = (Package) iter.next();

            // oldrc.getName() now returns the new nick, so this test finds the channels re-keyed
            // in the first loop.
            if( ch.members.containsKey( oldrc.getName() ) ) {
                ch.notifyWatchers(me );
            
            }
        }
    }

    /**
     * Our own part drops the channel from client.channels. Anyone else's part reaches general
     * listeners, then the channel's observers, and only then is the member removed.
     */
    public void handlePart( String channel, Descriptor who, String message ) {

        Package ch = client.getChannel(channel);
        ConnectionHolder rc = client.getUserFor(who);
        Event e = new Event(client, ch, rc, 2, new MessageText( client,
                                                                message ));
        // Whether this is our own part is decided by isSelf against the connection nick, not by
        // comparing names directly.
        if( rc.isSelf(client.connection.nick) ) {
            client.fireOwnLeave(e );
            // The member is removed before the channel leaves client.channels, and no watcher is
            // notified for our own part.
            ch.members.remove( rc.getName() );
            /* Don't notify watchers because the channel is disappeared */
            client.channels.remove(ch.name);
        } else {
            client.fireLeave(e );
            // fire the event to the channel's watchers first
            ch.notifyObservers(e );
            // Removal comes after the observers run, so they still see the parting user as a
            // member.
            ch.members.remove( rc.getName() );
        }
    }

    /**
     * Uses the same token splitting as handlePrivmsg, but CTCP tokens inside a notice map to the
     * Reply event types. ACTION, DCC and SED keep the same event types as in a message. Without
     * parseCtcp the whole notice is one event.
     */
    public void handleNotice( String dstNick, Descriptor who, String message ) {
      if( client.parseCtcp ) {
        ConnectionHolder rc = client.getUserFor( who );
        // The same cast requirement on tokenize applies as in handlePrivmsg.
        Collection col = (AbstractSequentialList) ErrorReporter.tokenize( message );
        // even tokens are plain text, odd tokens are CTCP replies
        int idx = 0;
        if( ChannelNames.isChannel( dstNick ) ) {
            // we will push it 2 the channel
            Package ch = client.getChannel( dstNick );
            // depending on the type received
            for (Iterator iter = col.iterator(); iter.hasNext();) {
                String es = (String) iter.next();
                if( es != null ) {
                    if( idx % 2 == 0 ) {
                        MessageEvent e = new MessageEvent( client, rc, ch,
                                                           new MessageText( client, es ) );
                        // Plain text inside a notice fires through fireNotice, and channel
                        // observers are told, rather than the message listeners.
                        client.fireNotice(e );
                        ch.notifyObservers(e );
                    } else {
                        try {
                            String subcommand = firstWord( es );
                            String submessage = removeFirstWord( es );
                            if( subcommand == null ) {
                                NoticeEvent e = new NoticeEvent( client, rc, ch, subcommand,
                                                                 submessage );
                                client.fireCtcpReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "ACTION" ) ) {
                                ActionEvent e = new ActionEvent( client, rc, ch, subcommand,
                                                                 submessage );
                                client.fireAction( e );
                                ch.notifyWatchers(e );
                            } else if( subcommand.equals( "DCC" ) &&
                                       firstWord( submessage ).equals( "SEND" ) ) {
                                DccSendEvent e = new DccSendEvent( client, rc, ch, subcommand,
                                                                   submessage );
                                client.fireDccSend( e );
                                ch.notifyWatchers(e );
                            } else if( subcommand.equals( "DCC" ) &&
                                       firstWord( submessage ).equals( "CHAT" ) ) {
                                DccChatEvent e = new DccChatEvent( client, rc, ch, subcommand,
                                                                   submessage );
                                client.fireDccChat( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "SED" ) ) {
                                SedEvent e = new SedEvent( client, rc, ch, subcommand,
                                                           submessage );
                                client.fireSed( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "FINGER" ) ) {
                                FingerReply e = new FingerReply( client, rc, ch, subcommand,
                                                                 submessage );
                                client.fireFingerReply( e );
                                ch.notifyWatchers(e );
                            } else if( subcommand.equals( "VERSION" ) ) {
                                VersionReply e = new VersionReply( client, rc, ch, subcommand,
                                                                   submessage );
                                client.fireVersionReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "SOURCE" ) ) {
                                SourceReply e = new SourceReply( client, rc, ch, subcommand,
                                                                 submessage );
                                client.fireSourceReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "USERINFO" ) ) {
                                UserInfoReply e = new UserInfoReply( client, rc, ch, subcommand,
                                                                     submessage );
                                client.fireUserInfoReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "CLIENTINFO" ) ) {
                                ClientInfoReply e = new ClientInfoReply( client, rc, ch,
                                                                         subcommand, submessage );
                                client.fireClientInfoReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "ERRMSG" ) ) {
                                ErrorMsgReply e = new ErrorMsgReply( client, rc, ch, subcommand,
                                                                     submessage );
                                client.fireErrorMsgReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "PING" ) ) {
                                PingReply e = new PingReply( client, rc, ch, subcommand,
                                                             submessage );
                                client.firePingReply( e );
                                ch.notifyWatchers( e );
                            } else if( subcommand.equals( "TIME" ) ) {
                                TimeReply e = new TimeReply( client, rc, ch, subcommand,
                                                             submessage );
                                client.fireTimeReply( e );
                                ch.notifyWatchers( e );
                            } else {
                                NoticeEvent e = new NoticeEvent( client, rc, ch, subcommand,
                                                                 submessage );
                                client.fireCtcpReply( e );
                                ch.notifyWatchers( e );
                            }
                        } catch( Exception ex ) {
                            System.err.println( "Error with msg='" + es + "':" );
                            ex.printStackTrace();
                        }
                    }
                }
                idx++;
            }// for
        } else {
            // we will fire it to both listeners
            ConnectionHolder dst = client.getUser(dstNick);
            {
                for (Iterator iter = col.iterator(); iter.hasNext();) {
                    String es = (String) iter.next();
                    if( es != null ) {

                        if( idx % 2 == 0 ) {
                            MessageEvent e = new MessageEvent( client, rc, dst,
                                                               new MessageText( client, es ) );
                            client.fireNotice(e );
                            client.firePrivateNotice(e );
                        } else {
                            try {
                                String subcommand = firstWord( es );
                                String submessage = removeFirstWord( es );
                                if( subcommand == null ) {
                                    NoticeEvent e = new NoticeEvent( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireCtcpReply( e );
                                    client.firePrivateCtcpReply( e );
                                } else if( subcommand.equals( "ACTION" ) ) {
                                    ActionEvent e = new ActionEvent( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireAction( e );
                                    client.firePrivateAction( e );
                                } else if( subcommand.equals( "DCC" ) &&
                                           firstWord( submessage ).equals( "SEND" ) ) {
                                    DccSendEvent e = new DccSendEvent( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireDccSend( e );
                                    client.firePrivateDccSend( e );
                                } else if( subcommand.equals( "DCC" ) &&
                                           firstWord( submessage ).equals( "CHAT" ) ) {

                                    DccChatEvent e = new DccChatEvent( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireDccChat( e );
                                    client.firePrivateDccChat( e );
                                } else if( subcommand.equals( "SED" ) ) {
                                    SedEvent e = new SedEvent( client, rc, dst, subcommand,
                                                               submessage );
                                    client.fireSed( e );
                                    client.firePrivateSed( e );
                                } else if( subcommand.equals( "FINGER" ) ) {
                                    FingerReply e = new FingerReply( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireFingerReply( e );
                                    client.firePrivateFingerReply( e );
                                } else if( subcommand.equals( "VERSION" ) ) {
                                    VersionReply e = new VersionReply( client, rc, dst,
                                                                       subcommand, submessage );
                                    client.fireVersionReply( e );
                                    client.firePrivateVersionReply( e );
                                } else if( subcommand.equals( "SOURCE" ) ) {
                                    SourceReply e = new SourceReply( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireSourceReply( e );
                                    client.firePrivateSourceReply( e );
                                } else if( subcommand.equals( "USERINFO" ) ) {
                                    UserInfoReply e = new UserInfoReply( client, rc, dst,
                                                                         subcommand, submessage );
                                    client.fireUserInfoReply( e );
                                    client.firePrivateUserInfoReply( e );
                                } else if( subcommand.equals( "CLIENTINFO" ) ) {
                                    ClientInfoReply e = new ClientInfoReply( client, rc, dst,
                                                                             subcommand,
                                                                             submessage );
                                    client.fireClientInfoReply( e );
                                    client.firePrivateClientInfoReply( e );
                                } else if( subcommand.equals( "ERRMSG" ) ) {
                                    ErrorMsgReply e = new ErrorMsgReply( client, rc, dst,
                                                                         subcommand, submessage );
                                    client.fireErrorMsgReply( e );
                                    client.firePrivateErrorMsgReply( e );
                                } else if( subcommand.equals( "PING" ) ) {
                                    PingReply e = new PingReply( client, rc, dst,
                                                                 subcommand, submessage );
                                    client.firePingReply( e );
                                    client.firePrivatePingReply( e );
                                } else if( subcommand.equals( "TIME" ) ) {
                                    TimeReply e = new TimeReply( client, rc, dst, subcommand,
                                                                 submessage );
                                    client.fireTimeReply( e );
                                    client.firePrivateTimeReply( e );
                                } else {
                                    NoticeEvent e = new NoticeEvent( client, rc, dst,
                                                                     subcommand, submessage );
                                    client.fireCtcpReply( e );
                                    client.firePrivateCtcpReply( e );
                                }
                            } catch( Exception ex ) {
                                System.err.println( "Error with msg='" + es +
                                "':" );
                                ex.printStackTrace();
                            }
                        } // private notice
                    }
                    // idx is the current token position.
                    idx++;
                }// for
            }
        }
      }else {
        ConnectionHolder rc = client.getUserFor( who );
        MessageText mt = new MessageText( client, message );
        if( ChannelNames.isChannel( dstNick ) ) {
            Package ch = client.getChannel( dstNick );
            MessageEvent me = new MessageEvent( client, rc, ch, mt );


            client.fireNotice( me );

            // Channel notices go to the channel's observers, as in the parsed channel branch
            // above.
            ch.notifyObservers(me);

        } else {
            ConnectionHolder dst = client.getUser(dstNick);
            {
                MessageEvent me = new MessageEvent( client, rc, dst, mt );
                client.fireNotice( me );
                client.firePrivateNotice( me );
            }
        }
      }
  }

    /**
     * The event carries both the kicker and the kicked user. If we were kicked, the channel leaves
     * client.channels after own-leave listeners have run. Otherwise observers are notified before
     * the user is removed from the channel.
     */
    public void handleKick( String channel, Descriptor who, String kicked,
                            String message ) {

        Package ch = client.getChannel(channel);
        ConnectionHolder rc = client.getUserFor(who);
        // The event carries both users: rc is the kicker and whom is the user being removed.
        ConnectionHolder whom = client.getUser(kicked);
        Event e = new Event( client, ch, rc, 4, new MessageText( client,
                                                                 message ),
                             whom );
        // Self-detection checks the kicked user, not the kicker.
        if( whom.isSelf(client.connection.nick) ) {
            client.fireOwnLeave(e);
          /* now the channel is disappeared */
            ch.removeUser(whom);
            // The channel is dropped from client.channels only after own-leave listeners have run
            // and the user has been removed from it.
            client.channels.remove(ch.name);
        } else {
            client.fireLeave(e);
            ch.notifyObservers(e);
            // Removal comes after the observers run, so they still see the kicked user as a
            // member.
            ch.removeUser(whom);
        }
    }

    /**
     * Fires the mode event to client listeners and channel watchers first, then updates member
     * levels. It walks the ModeString's signs, letters and params as parallel arrays, index by
     * index. Only 'o' and 'v' affect members: 'o' maps to flag 2 and 'v' to flag 1. letters and
     * params must be at least as long as signs.
     */
    public void handleModes( String channel, Descriptor who, ModeString modeString ) {
        Package ch = client.getChannel(channel);
        client.getUserFor( who );
        ModeEvent me = new ModeEvent( client, ch, modeString);
        client.fireMode( me );
        ch.notifyWatchers(me);
        // update channel user levels if the mode has something to do with that
        for( int i = 1; i <= modeString.signs.length; i++ ) {
            if( modeString.letters[i - 1] == 'o' || modeString.letters[i -
                                                                       1] == 'v' ) {
                int newUserFlag =
                    modeString.letters[i - 1] == 'o' ? 2 : 1;
                char c = modeString.signs[i - 1];
                Module cu = ch.getMember( modeString.params[i - 1] );
                // The old flags are saved so that a change can be detected after the update.
                int lf = cu.flags; // for the compare
                if( c == '+' ) {
                    cu.addFlag( newUserFlag );
                } else if( c == '-' ) {
                    // Clearing uses a bit mask, so removing 'o' from a member with flags 3 gives 3
                    // & ~2 = 1, and the other flag is kept.
                    cu.flags = lf & ~newUserFlag;
                }
                // A mode that leaves the flags as they were, such as "+o" on an existing op, sends
                // no MembershipChanged.
                if( cu.flags != lf ) {
                    MembershipChanged me2 = new MembershipChanged(
                                                                  client, ch, cu );
                    ch.notifyWatchers( me2 );
                }
            }
        }
    }

    /**
     * On our own join, it registers the channel and adds us as a member with level 0. It then
     * fires own-join and, if the client is running, asks the server for the channel mode and the
     * ban list. Their replies return through handleModeReply and banListHandler. When someone else
     * joins, they are added with level 0 before fireJoin and the watchers run, so listeners
     * already see them in the member map.
     */
    public void handleChannelJoin( String chname, Descriptor who ) {
        Package ch = client.getChannel(chname);
        ConnectionHolder dst = client.getUserFor(who);
    /* fire the join message */
        Event e = new Event(client, ch, dst, 1);
    if( dst.isSelf(client.connection.nick) ) {
            /*
             * if we join, then we have to store the new channel
             */
            client.addChannel(ch);
            // The level starts at 0; handleModes and the names and who handlers raise it once the
            // server reports op or voice.
            ch.members.put( dst.getName(), new Module( ch, dst,
                                                       0 ) );
            client.fireOwnJoin( e );
            if( client.running ) {
                // lets ask for the mode after we join
                client.connection.sendLine( "MODE " + chname );
                 // and the ban list too
                client.connection.sendLine( "MODE " + chname + " +b" );
            }
        } else { // somebody else joined
            ch.members.put( dst.getName(), new Module( ch, dst,
                                                       0 ) );
            // tell the general listeners
            client.fireJoin(e );

            // tell the current watchers
            ch.notifyWatchers( e );
        }

    }
 

}
