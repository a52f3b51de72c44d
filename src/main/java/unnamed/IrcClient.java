/*
 * Owns at most one Session, replaces it on each connect and listens to that session's events
 * itself. The join is deferred to the first event after registration, so channel has to be set by
 * then.
 */
package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

import java.io.IOException;
import java.util.Date;
import java.util.Random;

/**
 * Reads a Twitch channel's chat over IRC with an anonymous read-only login: connects, joins
 * channel once the server has registered the session and hands each channel message to the
 * listener as "nick: text".
 */
public class IrcClient implements IrcListener {

    public interface ChatMessageListener {
        void onChatMessage(Date time, CharSequence message);
    }

    public static String host = "irc.chat.twitch.tv";
    public static int[] ports = {6667};

    public final ChatMessageListener listener;
    public Session session;
    public String channel;
    public boolean joined;

    public IrcClient(ScreenStreamService service) {
        this.listener = service;
    }

    public void connect() throws IOException {
        // State 1 or 2 means the old line is still open, so it is quit and closed before the
        // replacement starts.
        if (session != null && session.connection.state >= 1) {
            session.connection.sendRaw("QUIT :null");
            session.connection.close();
        }
        // nextInt(90000) gives 0 to 89999, so the suffix runs from 10000 to 99999 and always has
        // five digits.
        String nick = "justinfan" + (10000 + new Random().nextInt(90000));
        // The server may be named by -Dtwitch.irc.host / -Dtwitch.irc.port (e.g. a local one for tries).
        String server = System.getProperty("twitch.irc.host", host);
        int[] serverPorts = System.getProperty("twitch.irc.port") == null ? ports
                : new int[]{Integer.parseInt(System.getProperty("twitch.irc.port"))};
        session = new Session(server, serverPorts, false, nick, null, "chat", "1.0");
        synchronized (session.ircListeners) {
            session.ircListeners.add(this);
        }
        // Cleared so the new session sends its own JOIN.
        joined = false;
        session.connection.connect();
    }

    @Override
    public void onEvent(String kind, Object event) {
        // Any event kind can carry the join once state reaches 2; if channel is set later, the
        // join waits for the next event.
        if (!joined && session.connection.state == 2 && channel != null) {
            joined = true;
            session.connection.sendRaw("JOIN " + channel);
        }
        if ("Message".equals(kind)) {
            MessageEvent message = (MessageEvent) event;
            listener.onChatMessage(new Date(), message.user.getName() + ": " + message.text.text);
        }
    }
}
