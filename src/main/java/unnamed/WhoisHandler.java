package unnamed;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Folds the whois lines for one user into a WhoisEntry and fires one WhoisEvent on finish. line is
 * each reply's trailing text.
 */
public class WhoisHandler extends MessageHandler {

	public class WhoisEntry {
		public ConnectionHolder user; // nick
		public String nick;

		public String username; // non-nick

		public String host;

		public String realName;

		public String server;

		public String serverInfo;

		public MessageText idleTime;

		public long signOnTime;

		public long lastActive;

		public boolean is_oper = false;

		public boolean is_away = false;

		public List channels = new LinkedList();

		public WhoisEntry(String u) {
			user = dispatcher.client.getUser(u);
		}
	}

	ReplyDispatcher dispatcher;

	public WhoisHandler(ReplyDispatcher disp, int[] mm, int end) {
		// The same code array serves as both arguments of the MessageHandler constructor.
		super(mm, mm, end);
		dispatcher = disp;
	}

	@Override
	public Object createState(String username) {
		return new WhoisEntry(username);
	}

	@Override
	public void handleLine(Object state, int code, String prefr, String line) {
		// do normal handling of the line
		WhoisEntry st = (WhoisEntry) state;
		String prefix = ReplyDispatcher.removeFirstWord(prefr); // remove the
		// nick
		if (st.user == null) {
			String user1 = MessageHandler.removeFirstWord(prefix);
			st.user = dispatcher.client.getUser(user1);
		}
		// line1 is the prefix without its first two words, leaving the words specific to each
		// code.
		String line1 = ReplyDispatcher.removeFirstWord(prefix);
		StringTokenizer stt;
		switch (code) {
		case 311:
			stt = new StringTokenizer(line1);
			// Needs two words in line1, user and host; the trailing text is the real name.
			st.username = stt.nextToken();
			st.host = stt.nextToken();
			st.realName = line;
			break;
		case 312:
			st.server = line1;
			st.serverInfo = line;
			break;
		case 313:
			st.is_oper = true;
			break;
		case 317:
			// Idle seconds, then the sign-on time in seconds: lastActive is now minus the idle
			// time, signOnTime the sign-on in milliseconds. Each one that is missing or
			// non-numeric becomes -1 and is logged.
			stt = new StringTokenizer(line1);
			try {
				st.lastActive = System.currentTimeMillis() - Long.parseLong(stt.nextToken()) * 1000;
			} catch (Exception e) {
				st.lastActive = -1;
				e.printStackTrace();
			}
			try {
				st.signOnTime = Long.parseLong(stt.nextToken()) * 1000;
			} catch (Exception e) {
				st.signOnTime = -1;
				e.printStackTrace();
			}

			break;
		case 319:

			// Channel tokens accumulate across repeated lines rather than replacing earlier ones.
			stt = new StringTokenizer(line);
			while (stt.hasMoreTokens()) {
				String s = stt.nextToken();
				st.channels.add(s);
			} /* while hasMoreTokens */
			break;
		case 330:
			st.serverInfo = line1;
			break;
		}

	}

	@Override
	public void finish(Object state) {
		WhoisEntry st = (WhoisEntry) state;

		// Away is only ever set here, never cleared.
		if (st.is_away) {
			st.user.setAway(true);
		}

		// and do general handling of the created state

		Date lastActive = null;
		// A lastActive of -1 is passed as a null Date. signOnTime goes through as a raw long: -1
		// after a parse failure, and 0 if no line set it.
		if (st.lastActive != -1) {
			lastActive = new Date(st.lastActive);
		}
		// creating global whois info
		WhoisEvent me = new WhoisEvent(dispatcher.client, st.user, st.host,
				st.serverInfo, st.realName, st.server, st.is_oper, lastActive,
				st.is_away, st.signOnTime, st.idleTime, st.channels);

		dispatcher.client.fireWhois(me);
	}

	@Override
	public String toString() {
		return "WHOIShandler";
	}
}
