/*
 * Owns the socket, the writer and a reader thread for one IRC line, and turns each incoming line
 * into a call on ReplyDispatcher. connect opens the socket, sends registration and starts the
 * thread, which runs readLines until the stream ends, then closes and may reconnect. sendRaw,
 * close and that thread share the closing flag, which decides whether a drop was wanted. state
 * goes from 0 to 1 on connect and to 2 on reply 001.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The line connection to an IRC server. connect tries the ports in turn, registers with PASS, NICK
 * and USER, and starts a reader thread that splits each line ":prefix COMMAND params :trailing" and
 * hands it to the dispatcher. PING is answered with PONG here.
 */
public class IrcConnection {
    public String host;
    public int[] ports;
    public String login;
    public String password;
    public String client;
    public String version;
    /** Our nick: the one asked for, then the one the server's welcome (001) or a NICK names. */
    public String nick;
    /** Sets SO_KEEPALIVE on the socket. */
    public boolean keepAlive;
    /** Connects again when the server drops the line without a QUIT or close from this side. */
    public boolean autoReconnect;
    /** 0 closed, 1 connected, 2 registered. */
    public volatile int state;
    /**
     * handleLine calls it with no null check, so it has to be set before connect.
     */
    public ReplyDispatcher dispatcher;
    public Socket socket;
    /**
     * Null until the first connect; sendRaw locks on it, so lines written from the reader and
     * other threads do not interleave.
     */
    Writer writer;
    volatile boolean closing;

    public IrcConnection(String host, int[] ports, String login, String password, String client, String version) {
        this.host = host;
        this.ports = ports;
        this.login = login;
        this.password = password;
        this.client = client;
        this.version = version;
        this.nick = login;
    }

    public void setDispatcher(ReplyDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public synchronized void connect() throws IOException {
        // Thrown as is only when ports is empty; each failed attempt replaces it.
        IOException failure = new IOException("no port to connect to");
        Socket s = null;
        // The first port that accepts wins; if every port fails, the last error is thrown, e.g.
        // with ports {6667, 6697} both refused, the 6697 exception.
        for (int port : ports) {
            try {
                s = new Socket(host, port);
                break;
            } catch (IOException e) {
                failure = e;
            }
        }
        if (s == null)
            throw failure;
        s.setKeepAlive(keepAlive);
        final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        socket = s;
        writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
        // Reset so that a line reopened after close can again reconnect when it drops.
        closing = false;
        state = 1;
        if (password != null && password.length() > 0)
            sendRaw("PASS " + password);
        sendRaw("NICK " + nick);
        // Sends the login, mode 0, an unused asterisk and a real name made of client and version.
        sendRaw("USER " + login + " 0 * :" + client + " " + version);
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLines(in);
            }
        }, "irc-reader").start();
    }

    void readLines(BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    // A line that throws is printed and skipped, so one bad line does not end the
                    // reader.
                    handleLine(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // the socket was closed
        }
        // Read before close, because close sets closing and would otherwise always rule out the
        // reconnect.
        boolean again = !closing && autoReconnect;
        close();
        if (again) {
            try {
                // Makes one attempt after two seconds; if it throws, only the stack trace is
                // printed and no further attempt follows.
                Thread.sleep(2000);
                connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Splits one line and calls the dispatcher method for its command. */
    void handleLine(String line) {
        String prefix = null;
        // For ':n!u@h PRIVMSG #c :hi there' the prefix is 'n!u@h' and the trailing text is 'hi
        // there'; once the command is removed, params are [#c, hi there], so first is '#c' and
        // second is 'hi there'.
        if (line.startsWith(":")) {
            int sp = line.indexOf(' ');
            prefix = line.substring(1, sp);
            line = line.substring(sp + 1);
        }
        String trailing = null;
        int colon = line.indexOf(" :");
        if (colon >= 0) {
            trailing = line.substring(colon + 2);
            line = line.substring(0, colon);
        }
        List<String> params = new ArrayList<>(Arrays.asList(line.trim().split(" +")));
        String command = params.remove(0).toUpperCase();
        if (trailing != null)
            params.add(trailing);
        // No prefix means the server itself sent the line, so host names the sender.
        Descriptor who = new Descriptor(prefix == null ? host : prefix);
        String first = params.isEmpty() ? null : params.get(0);
        String second = params.size() > 1 ? params.get(1) : null;
        if (command.equals("PING")) {
            sendRaw("PONG :" + first);
        } else if (Character.isDigit(command.charAt(0))) {
            int code = Integer.parseInt(command);
            // Reply 001 confirms registration: its first param is our nick as the server has it,
            // and state becomes 2.
            if (code == 1) {
                nick = first;
                state = 2;
                dispatcher.registered = true;
                dispatcher.client.running = true;
            }
            // The last param is taken out as the suffix; codes 431 to 433 go to retryNick, and all
            // others go to handleReply with the remaining params joined by spaces.
            String suffix = params.remove(params.size() - 1);
            if (code >= 431 && code <= 433)
                dispatcher.retryNick(code, suffix);
            else
                dispatcher.handleReply(code, String.join(" ", params), suffix);
        } else if (command.equals("PRIVMSG")) {
            dispatcher.handlePrivmsg(first, who, second);
        } else if (command.equals("NOTICE")) {
            dispatcher.handleNotice(first, who, second);
        } else if (command.equals("JOIN")) {
            dispatcher.handleChannelJoin(first, who);
        } else if (command.equals("PART")) {
            dispatcher.handlePart(first, who, second);
        } else if (command.equals("KICK")) {
            dispatcher.handleKick(first, who, second, params.size() > 2 ? params.get(2) : null);
        } else if (command.equals("QUIT")) {
            dispatcher.handleQuit(who, first);
        } else if (command.equals("NICK")) {
            dispatcher.handleNickChange(who, first);
            if (who.name.equalsIgnoreCase(nick))
                nick = first;
        } else if (command.equals("MODE") && ChannelNames.isChannel(first)) {
            dispatcher.handleModes(first, who, new ModeString(String.join(" ", params.subList(1, params.size()))));
        } else if (command.equals("TOPIC")) {
            dispatcher.handleTopic(first, who, second);
        }
    }

    public void sendLine(String line) {
        sendRaw(line);
    }

    /** Writes one line and CRLF. A QUIT marks the end as wanted, so no reconnect follows it. */
    public void sendRaw(String line) {
        // The case-insensitive check happens before writing, so the reader already sees closing
        // set when the server then drops the line.
        if (line.toUpperCase().startsWith("QUIT"))
            closing = true;
        try {
            synchronized (writer) {
                writer.write(line + "\r\n");
                writer.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        closing = true;
        // Closing the socket makes the reader's readLine end or fail, so the thread exits and,
        // with closing set, skips the reconnect.
        state = 0;
        if (dispatcher != null)
            dispatcher.client.running = false;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
