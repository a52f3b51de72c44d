/*
 * Runs the stream server on a free localhost port with a temporary web root copied from the app's
 * HTML assets and a recording listener, then talks to it over raw sockets. The helpers write
 * HTTP/1.1 requests by hand and parse the head and a body sent chunked or with a length, so
 * headers and bytes can be compared exactly. Each test picks what the source on port + 1 answers,
 * what codec and stream format the listener reports, and which user agent or DLNA headers the
 * client sends. Teardown shuts the shared event loop and closes the source and any connections it
 * held open.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The viewer server on a free localhost port; a local TCP source on port + 1 stands in for the
 * pipeline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpServerTest {
    /**
     * A desktop browser user agent, used wherever a test wants the HTML5 player page.
     */
    static final String CHROME = "User-Agent: Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /** What the streaming service tells the server. */
    static class Service implements StreamServer.Listener {
        int videoCodec = 1;
        String streamFormat = "";
        final List<String> messages = new CopyOnWriteArrayList<String>();

        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public int getVideoCodec() { return videoCodec; }
        public String getStreamFormat() { return streamFormat; }
        public String getDeviceName() { return null; }
        public boolean isCasting() { return false; }
        public String getHostAddress() { return "127.0.0.1"; }
        public void setMessage(String message) { messages.add(message); }
    }

    int port;
    File root;
    StreamServer server;
    Service service = new Service();
    ServerSocket source;
    final List<Socket> held = new ArrayList<Socket>();

    @Before
    public void setUp() throws IOException {
        // port and port + 1 must both be free, since the source for /data listens on the second.
        port = freePortPair();
        // The web root as the service extracts it from the assets
        root = Files.createTempDirectory("www").toFile();
        // Every file under the text/html assets is copied flat into the root, so pages and scripts
        // are served by their plain names.
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("text/html")) {
            try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("text/html/" + name)) {
                Files.copy(in, new File(root, name).toPath());
            }
        }
        // The tests connect right after this with no separate start call.
        server = new StreamServer(port, root.getPath());
        server.listener = service;
    }

    @After
    public void tearDown() throws IOException {
        // The event loop is one shared static instance, so it is shut here after every test.
        EventLoop.defaultInstance.shutdown();
        if (source != null) source.close();
        for (Socket socket : held) socket.close();
    }

    @Test
    public void screenAnswersThePlayerPageForTheClient() throws IOException {
        // A source answer of TS shows whether /screen sent a page or relayed the stream itself.
        source = source(port + 1, "TS", false);
        // With default settings and codec 1, a current browser gets the no-stash HTML5 page with
        // or without a query string, and the older compatible agent gets the flash page.
        assertEquals(page("screen_html5_no_stash.html"), get("/screen", CHROME)[1]);
        assertEquals(page("screen_html5_no_stash.html"),
                get("/screen?x=1", "User-Agent: Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0")[1]);
        assertEquals(page("screen_flash.html"), get("/screen", "User-Agent: Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)")[1]);
        // Turning the turbo preference off moves the same browser to the stash page; commit makes
        // the change visible before the next request.
        PreferenceManager.getDefaultSharedPreferences(service.getContext()).edit()
                .putBoolean("use_browser_html5_turbo_value", false).commit();
        assertEquals(page("screen_html5_stash.html"), get("/screen", CHROME)[1]);
        // A media-player user agent gets a 200 answer whose body is the source's TS bytes rather
        // than a page.
        String[] vlc = get("/screen", "User-Agent: VLC/3.0.18 LibVLC/3.0.18");
        assertTrue(vlc[0].startsWith("HTTP/1.1 200"));
        assertEquals("TS", vlc[1]);
        // Codec 2 moves browsers to the MJPEG page and the car-browser agent to the MJPEG parser
        // variant.
        service.videoCodec = 2;
        assertEquals(page("screen_mjpeg.html"), get("/screen", CHROME)[1]);
        assertEquals(page("screen_mjpeg_parser.html"), get("/screen", "User-Agent: Mozilla/5.0 (X11; Linux) QtCarBrowser Safari/533.3")[1]);
    }

    @Test
    public void dataRelaysThePipelineAndReportsTheClient() throws IOException {
        // Each connection to the source gets these ten bytes and is then closed, so the relayed
        // body ends after them.
        source = source(port + 1, "0123456789", false);
        service.streamFormat = "mpeg-ts";
        String[] data = get("/data");
        assertTrue(data[0], data[0].startsWith("HTTP/1.1 200 OK"));
        // The header is written as Chunked with a capital C; read() lowercases the head before
        // matching, so the body is still decoded.
        assertTrue(data[0], data[0].contains("Transfer-Encoding: Chunked\r\nContent-Type: video/mpegts\r\n"));
        assertEquals("0123456789", data[1]);
        // One connect and one disconnect report, each with the client address after a double
        // slash.
        assertEquals(Arrays.asList("CLIENT_ADDED//127.0.0.1", "CLIENT_REMOVED//127.0.0.1"), service.messages);
        String[] mjpeg = get("/mjpeg");
        // /mjpeg answers multipart with the boundary named in its content type.
        assertTrue(mjpeg[0], mjpeg[0].contains("Content-Type: multipart/x-mixed-replace; boundary=--boundary\r\n"));
        // Nothing listens on port + 1: the answer ends, empty
        source.close();
        assertEquals("", get("/data")[1]);
        // With the listener cleared, /data answers 500.
        server.listener = null;
        assertTrue(get("/data")[0].startsWith("HTTP/1.1 500"));
    }

    @Test
    public void otherPathsServeFilesFromTheWebRoot() throws IOException {
        // Content type follows the file extension: .js goes out as application/javascript and
        // .html as text/html, with the bytes unchanged.
        String[] script = get("/flv.min.js");
        assertTrue(script[0], script[0].contains("Content-Type: application/javascript\r\n"));
        assertEquals(page("flv.min.js"), script[1]);
        Files.write(new File(root, "page.html").toPath(), "<p>page</p>".getBytes());
        assertTrue(get("/page.html")[0].contains("Content-Type: text/html\r\n"));
        // This file sits beside the root, not inside it, and is the target of the dot-dot path;
        // that path, the bare root and a missing file each answer 404 with an empty body.
        Files.write(new File(root.getParentFile(), root.getName() + "-secret.txt").toPath(), "secret".getBytes());
        for (String path : new String[]{"/", "/missing.html", "/../" + root.getName() + "-secret.txt"}) {
            String[] answer = get(path);
            assertTrue(path, answer[0].startsWith("HTTP/1.1 404") && answer[1].isEmpty());
        }
    }

    @Test
    public void dlnaRequestsGetTheDlnaHeaders() throws IOException {
        // mkv maps to video/x-matroska, and with the two DLNA client headers the answer also
        // carries the transfer mode, content features and server lines.
        source = source(port + 1, "MKV", false);
        service.streamFormat = "mkv";
        String[] data = get("/data", "getcontentfeatures.dlna.org: 1", "X-AV-Client-Info: av=5.0; mn=\"KDL-40EX720\"");
        assertTrue(data[0], data[0].contains("transferMode.dlna.org: Streaming\r\n"
                + "contentFeatures.dlna.org: DLNA.ORG_OP=01;DLNA.ORG_CI=0\r\n"
                + "Server: UPnP/1.0 DLNADOC/1.50 SSM/2.6\r\n"));
        assertTrue(data[0], data[0].contains("Content-Type: video/x-matroska\r\n"));
        assertEquals("MKV", data[1]);
    }

    @Test
    public void continueAndKeepAliveWorkOnOneConnection() throws IOException {
        // Two requests on one socket without Connection: close, so the second answer arrives only
        // if the server keeps the connection open after the first.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            InputStream in = socket.getInputStream();
            // A GET announcing a 4-byte body with Expect: 100-continue: the server must send the
            // interim 100 line and a blank line before the client sends the body.
            out.write(("GET /flv.min.js HTTP/1.1\r\nHost: t\r\nExpect: 100-continue\r\nContent-Length: 4\r\n\r\n").getBytes());
            assertEquals("HTTP/1.1 100 Continue", line(in));
            assertEquals("", line(in));
            out.write("body".getBytes());
            // read() stops exactly at the end of the body, leaving the socket positioned for the
            // next answer.
            assertEquals(page("flv.min.js"), read(in)[1]);
            out.write("GET /flv.js.LICENSE HTTP/1.1\r\nHost: t\r\n\r\n".getBytes());
            assertEquals(page("flv.js.LICENSE"), read(in)[1]);
        }
    }

    @Test
    public void stopEndsTheLoopAndClosesEveryClient() throws IOException {
        // hold set to true keeps the source connection open, so the /data relay is still live when
        // the server is stopped.
        source = source(port + 1, "live", true);
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write("GET /data HTTP/1.1\r\nHost: t\r\n\r\n".getBytes());
            InputStream in = socket.getInputStream();
            while (!line(in).isEmpty()) {
                // the head
            }
            // Chunk size 4 in hex, then the four bytes of live.
            assertEquals("4", line(in));
            assertEquals("live", line(in));
            // As the service's stopHttpServer does
            EventLoop.defaultInstance.shutdown();
            for (ClientSocket listening : server.server.sockets) listening.stop();
            // What was under way may still end; then the connection closes
            while (in.read() >= 0) {
                // until the end
            }
        }
        // Once stopped nothing accepts on the port, so a new connection is refused.
        try {
            new Socket("127.0.0.1", port).close();
            fail("still listening");
        } catch (ConnectException expected) {
        }
    }

    /**
     * Read as ISO-8859-1, the same one-byte-per-char mapping read() uses, so pages compare equal
     * byte for byte.
     */
    String page(String name) throws IOException {
        return new String(Files.readAllBytes(new File(root, name).toPath()), StandardCharsets.ISO_8859_1);
    }

    /** A request on its own connection; the answer's head and body. */
    String[] get(String path, String... headers) throws IOException {
        // Connection: close is added last so each answer ends its connection; the 10 s timeout
        // turns a stalled server into a failure instead of a hang.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            socket.setSoTimeout(10000);
            StringBuilder request = new StringBuilder("GET " + path + " HTTP/1.1\r\nHost: t\r\n");
            for (String header : headers) request.append(header).append("\r\n");
            socket.getOutputStream().write(request.append("Connection: close\r\n\r\n").toString().getBytes());
            return read(socket.getInputStream());
        }
    }

    static String[] read(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        // Head lines are collected up to the first blank line, each with CRLF put back.
        for (String line = line(in); !line.isEmpty(); line = line(in)) head.append(line).append("\r\n");
        String lower = head.toString().toLowerCase(Locale.US);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (lower.contains("transfer-encoding: chunked")) {
            // For a chunked body 4\r\nlive\r\n0\r\n\r\n the loop reads size 4, takes live,
            // consumes the CRLF after it, then reads size 0 and stops; the line() after the loop
            // eats the closing blank line.
            for (int size; (size = Integer.parseInt(line(in), 16)) > 0; line(in)) body.write(bytes(in, size));
            line(in);
        } else {
            // Otherwise the length comes from the content-length header: in content-length: 11\r\n
            // the text between the 16-character prefix and the next \r is 11.
            int at = lower.indexOf("content-length: ");
            body.write(bytes(in, Integer.parseInt(lower.substring(at + 16, lower.indexOf('\r', at)))));
        }
        return new String[]{head.toString(), new String(body.toByteArray(), StandardCharsets.ISO_8859_1)};
    }

    /**
     * Loops because a read may return fewer bytes than asked; end of stream before count bytes
     * throws.
     */
    static byte[] bytes(InputStream in, int count) throws IOException {
        byte[] data = new byte[count];
        for (int at = 0, read; at < count; at += read) {
            if ((read = in.read(data, at, count - at)) < 0) throw new IOException("closed early");
        }
        return data;
    }

    /**
     * Reads one byte at a time up to \n, taking each byte as a char, and drops \r so CRLF and bare
     * LF lines give the same text; end of stream throws.
     */
    static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; line.append((char) c)) {
            if (c < 0) throw new IOException("closed early");
        }
        return line.toString().replace("\r", "");
    }

    /** The pipeline's port: each connection gets the bytes, then is closed unless held. */
    ServerSocket source(int sourcePort, String bytes, boolean hold) throws IOException {
        // Bound to loopback only, with a backlog of 50.
        final ServerSocket listening = new ServerSocket(sourcePort, 50, InetAddress.getByName("127.0.0.1"));
        // Accepts until the socket is closed; closing makes accept throw, which ends the thread,
        // and held sockets go into the list that tearDown closes.
        Thread thread = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    socket.getOutputStream().write(bytes.getBytes());
                    if (hold) held.add(socket);
                    else socket.close();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread, so one still blocked in accept cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return listening;
    }

    /**
     * Asks the system for a free port, then checks that the next port is free by binding it too;
     * both are closed before returning, and if the next port is busy the search starts over with a
     * new port.
     */
    static int freePortPair() throws IOException {
        while (true) {
            try (ServerSocket first = new ServerSocket(0)) {
                try (ServerSocket second = new ServerSocket(first.getLocalPort() + 1)) {
                    return first.getLocalPort();
                } catch (IOException busy) {
                    // try another
                }
            }
        }
    }
}
