package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The IRC library against Debian's ngircd, started here on a free port of localhost.
 */
public class IrcSessionTest {
    static Process server;
    static int port;
    /** Registered at start: ngircd keeps WHOWAS data only of clients that stayed 30 s. */
    static Socket gone;
    static long goneSince;
    final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    final List<Session> sessions = new ArrayList<>();
    final List<Socket> peers = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File conf = File.createTempFile("ngircd", ".conf");
        byte[] template = Files.readAllBytes(new File(IrcSessionTest.class.getResource("/irc/ngircd-test.conf").toURI()).toPath());
        Files.write(conf.toPath(), new String(template, StandardCharsets.UTF_8).replace("@PORT@", "" + port).getBytes(StandardCharsets.UTF_8));
        conf.setReadable(true, false);
        server = new ProcessBuilder("/usr/sbin/ngircd", "-n", "-f", conf.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(conf.getPath() + ".log")).start();
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                gone = new IrcSessionTest().peer("gone2");
                goneSince = System.currentTimeMillis();
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IOException("ngircd did not start");
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void closeAll() throws IOException {
        for (Session s : sessions)
            s.connection.close();
        for (Socket p : peers)
            p.close();
    }

    Session session(String nick, boolean ctcp) throws IOException {
        Session s = new Session("127.0.0.1", new int[] { port }, false, nick, null, "test", "1.0");
        s.parseCtcp = ctcp;
        s.ircListeners.add((kind, event) -> events.add(new Object[] { kind, event }));
        sessions.add(s);
        s.connection.connect();
        return s;
    }

    /** The next event of this kind; events of other kinds before it are dropped. */
    @SuppressWarnings("unchecked")
    <T> T await(String kind) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        Object[] e;
        while ((e = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (e[0].equals(kind))
                return (T) e[1];
        }
        throw new AssertionError("no " + kind + " event");
    }

    /** Waits until the session's reader has handled everything before a reply to TIME (391). */
    void sync(Session s) throws InterruptedException {
        s.connection.sendLine("TIME");
        while (this.<RawLine>await("RawLine").code != 391) {
        }
    }

    /** A second client on a raw socket; returns once registered. */
    Socket peer(String nick) throws IOException {
        Socket p = new Socket("127.0.0.1", port);
        p.setSoTimeout(20000);
        peers.add(p);
        send(p, "NICK " + nick + "\r\nUSER " + nick + " 0 * :Real " + nick);
        expect(p, " 001 ");
        return p;
    }

    static void send(Socket p, String lines) throws IOException {
        Writer w = new OutputStreamWriter(p.getOutputStream(), StandardCharsets.UTF_8);
        w.write(lines + "\r\n");
        w.flush();
    }

    static String expect(Socket p, String part) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8), 1);
        String line;
        while ((line = in.readLine()) != null) {
            if (line.contains(part))
                return line;
        }
        throw new AssertionError("no " + part);
    }

    @Test
    public void joinsAndGetsChannelMessagesInOrder() throws Exception {
        Session s = session("reader1", false);
        s.connection.sendLine("JOIN #news");
        assertEquals("#news", this.<Event>await("OwnJoin").channel.name);
        Socket p = peer("poster1");
        send(p, "JOIN #news\r\nPRIVMSG #news :first line\r\nPRIVMSG #news :second line");
        MessageEvent first = await("Message");
        MessageEvent second = await("Message");
        assertEquals("poster1", first.user.getName());
        assertEquals("#news", first.channel.name);
        assertEquals("first line", first.text.text);
        assertEquals("poster1", second.user.getName());
        assertEquals("second line", second.text.text);
    }

    @Test
    public void gathersNumericRepliesIntoOneEventEach() throws Exception {
        Session s = session("asker2", false);
        s.connection.sendLine("JOIN #q2");
        await("OwnJoin");
        Thread.sleep(Math.max(0, goneSince + 31000 - System.currentTimeMillis()));
        send(gone, "JOIN #q2\r\nQUIT :bye");
        await("Leave");
        s.connection.sendLine("TOPIC #q2 :the topic");
        assertEquals("the topic", this.<TopicChanged>await("Topic").info.topic.text);
        s.connection.sendLine("TOPIC #q2");
        TopicInfo topic = this.<TopicChanged>await("Topic").info;
        assertEquals("the topic", topic.topic.text);
        assertEquals("asker2", topic.setter.getName());
        assertTrue(topic.date.getTime() > System.currentTimeMillis() - 60000);
        s.connection.sendLine("NAMES #q2");
        assertEquals(2, ((Module) this.<NamesEvent>await("Names").members.get(0)).flags);
        s.connection.sendLine("WHO #q2");
        assertEquals("127.0.0.1", this.<WhoEvent>await("Who").hosts.get(0));
        s.connection.sendLine("WHOIS asker2");
        WhoisEvent whois = await("Whois");
        assertEquals("asker2", whois.user.getName());
        assertEquals("127.0.0.1", whois.host);
        assertEquals("test 1.0", whois.realName);
        assertEquals("irc.test.local", whois.server);
        assertFalse(whois.away);
        assertTrue(whois.channels.contains("@#q2"));
        assertTrue(whois.lastActive.getTime() > System.currentTimeMillis() - 60000);
        s.connection.sendLine("WHOWAS gone2");
        assertEquals("Real gone2", this.<WhowasEvent>await("Whowas").nick);
        s.connection.sendLine("LIST");
        ListEvent list = await("List");
        assertTrue(list.topics.stream().anyMatch(t -> ((TopicInfo) t).channel.name.equals("#q2") && ((TopicInfo) t).topic.text.equals("the topic")));
        s.connection.sendLine("MODE #q2 +b *!*@bad.example");
        s.connection.sendLine("MODE #q2 +b");
        BanListEvent bans = await("BanList");
        while (bans.masks.isEmpty())
            bans = await("BanList");
        assertEquals("*!*@bad.example", bans.masks.get(0));
        assertEquals("asker2", ((ConnectionHolder) bans.setters.get(0)).getName());
        s.connection.sendLine("MOTD");
        assertTrue(this.<MotdEvent>await("Motd").lines.contains("- Welcome to the test server"));
        s.connection.sendLine("INFO");
        assertTrue(this.<InfoEvent>await("Info").lines.get(0).toString().startsWith("ngIRCd"));
        s.connection.sendLine("LINKS irc.test.local");
        assertEquals("irc.test.local", this.<LinkListEvent>await("Links").servers.get(0));
        s.connection.sendLine("STATS u");
        assertTrue(this.<StatsEvent>await("Stats").lastLine.startsWith("Server Up"));
        peer("guest2");
        s.connection.sendLine("INVITE guest2 #q2");
        InviteEvent invite = await("Invite");
        assertEquals("#q2", invite.channel.name);
        assertEquals("guest2", invite.by.getName());
        s.connection.sendLine("MODE #q2 +m");
        s.connection.sendLine("MODE #q2");
        await("Mode");
        assertEquals('m', this.<ModeEvent>await("Mode").modes.letters[0]);
        s.connection.sendLine("VERSION");
        while (this.<RawLine>await("RawLine").code != 351) {
        }
    }

    @Test
    public void keepsChannelMembership() throws Exception {
        Session s = session("keeper3", false);
        s.connection.sendLine("JOIN #m3");
        Package ch = this.<Event>await("OwnJoin").channel;
        // the client asks for the modes and the ban list of the channel it joined
        assertEquals("#m3", this.<ModeEvent>await("Mode").channel.name);
        assertEquals("#m3", this.<BanListEvent>await("BanList").channel.name);
        Socket a = peer("mem3a");
        Socket b = peer("mem3b");
        Socket c = peer("mem3c");
        send(a, "JOIN #m3");
        send(b, "JOIN #m3");
        send(c, "JOIN #m3");
        await("Join");
        await("Join");
        await("Join");
        s.connection.sendLine("MODE #m3 +ov mem3a mem3b");
        s.connection.sendLine("MODE #m3 +v mem3a");
        sync(s);
        assertEquals(3, ch.getMember("mem3a").flags);
        assertEquals(1, ch.getMember("mem3b").flags);
        send(a, "NICK mem3z");
        await("NickChange");
        sync(s);
        assertEquals(3, ch.getMember("mem3z").flags);
        send(b, "PART #m3");
        await("Leave");
        s.connection.sendLine("KICK #m3 mem3z");
        await("Leave");
        send(c, "QUIT");
        await("Leave");
        sync(s);
        assertEquals("[keeper3]", ch.members.keySet().toString());
        s.connection.sendLine("PART #m3");
        await("OwnLeave");
        sync(s);
        assertTrue(s.channels.isEmpty());
    }

    @Test
    public void retriesTakenNickThenQuits() throws Exception {
        peer("dup4");
        peer("dup4_");
        Session s = session("dup4", false);
        while (this.<RawLine>await("RawLine").code != 1) {
        }
        assertEquals("_dup4", s.connection.nick);
        Session again = session("dup4", false);
        for (int i = 0; i < 100 && again.connection.state != 0; i++)
            Thread.sleep(100);
        assertEquals(0, again.connection.state);
        assertEquals(3, ((Session.DefaultStrategy) again.strategy).attempts);
    }

    @Test
    public void splitsCtcpOutOfMessagesAndNotices() throws Exception {
        Session s = session("ctcp5", true);
        s.connection.sendLine("JOIN #c5");
        await("OwnJoin");
        Socket p = peer("talk5");
        send(p, "JOIN #c5\r\nPRIVMSG #c5 :\u0001ACTION waves\u0001\r\nPRIVMSG #c5 :hi \u0001VERSION\u0001");
        ActionEvent action = await("Action");
        assertEquals("waves", action.message);
        assertEquals("#c5", action.channel.name);
        assertEquals("hi ", this.<MessageEvent>await("Message").text.text);
        assertEquals("talk5", this.<VersionEvent>await("Version").user.getName());
        send(p, "PRIVMSG ctcp5 :\u0001PING 123\u0001\r\nNOTICE ctcp5 :\u0001TIME noon\u0001\r\nPRIVMSG ctcp5 :\u0001DCC SEND f 1 2 3\u0001");
        assertEquals("123", this.<PingEvent>await("PrivatePing").message);
        assertEquals("noon", this.<TimeReply>await("PrivateTimeReply").message);
        assertEquals("SEND f 1 2 3", this.<DccSendEvent>await("PrivateDccSend").message);
    }

    @Test
    public void quitAndCloseLeaveTheServer() throws Exception {
        Session s = session("quit6", false);
        s.connection.sendLine("JOIN #q6");
        await("OwnJoin");
        Socket p = peer("watch6");
        send(p, "JOIN #q6");
        await("Join");
        s.connection.sendRaw("QUIT :null");
        s.connection.close();
        assertTrue(expect(p, " QUIT ").startsWith(":quit6!"));
        assertEquals(0, s.connection.state);
        assertTrue(s.connection.socket.isClosed());
        assertFalse(s.running);
    }
}
