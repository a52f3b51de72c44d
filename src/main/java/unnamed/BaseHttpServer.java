/*
 * Blocking HTTP server. start binds and launches one daemon accept thread that registers every
 * client in the registry. serve reads a request line, skips the headers and calls the subclass's
 * respond with the method and the path without its query. writeHead gives subclasses a
 * fixed-length head with Connection: close.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A small blocking HTTP server: one thread accepts, each connection is served on its own thread
 * and kept in the registry until it closes. Subclasses answer each request.
 */
public abstract class BaseHttpServer {
    public static final Logger logger = Logger.getLogger(BaseHttpServer.class.getName());
    public final String hostname;
    public final int port;
    public volatile ServerSocket serverSocket;
    public Thread thread;
    public final ConnectionRegistry registry = new ConnectionRegistry();

    public BaseHttpServer(String hostname, int port) {
        this.hostname = hostname;
        this.port = port;
    }

    public static void safeClose(Object closeable) {
        try {
            if (closeable instanceof Closeable) ((Closeable) closeable).close();
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not close", e);
        }
    }

    /**
     * Binds the port (every interface when the host name is null) and starts accepting.
     */
    public void start() throws IOException {
        final ServerSocket socket = new ServerSocket();
        // Reuse of the address lets a restart bind the port again while old connections are still
        // closing.
        socket.setReuseAddress(true);
        socket.bind(hostname != null ? new InetSocketAddress(hostname, port) : new InetSocketAddress(port));
        serverSocket = socket;
        thread = new Thread(() -> {
            // Closing serverSocket ends this loop: the blocked accept throws, and the closed check
            // stops both the logging and the next pass.
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    registry.add(new ConnectionEntry(BaseHttpServer.this, client.getInputStream(), client));
                } catch (IOException e) {
                    if (!socket.isClosed()) logger.log(Level.FINE, "Accept failed", e);
                }
            }
        }, "HttpServer:" + port);
        // A daemon thread does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Reads one request head and answers it; the connection then closes.
     */
    public void serve(ConnectionEntry entry) throws IOException {
        // ISO-8859-1 maps each byte to one char, so any bytes in the head can be decoded.
        BufferedReader reader = new BufferedReader(new InputStreamReader(entry.inputStream, StandardCharsets.ISO_8859_1));
        String requestLine = reader.readLine();
        if (requestLine == null) return;
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            // The headers are read past; no answer depends on them.
        }
        String[] parts = requestLine.split(" ");
        // A request line with no space gets no response at all.
        if (parts.length < 2) return;
        // "GET /a?b=1 HTTP/1.1" gives method GET and uri /a.
        respond(parts[0], parts[1].split("\\?")[0], entry.socket.getOutputStream());
    }

    public abstract void respond(String method, String uri, OutputStream out) throws IOException;

    public static void writeHead(OutputStream out, String status, String mimeType, long length) throws IOException {
        // writeHead(out, "200 OK", "text/plain", 5) gives "HTTP/1.1 200 OK\r\nContent-Type:
        // text/plain\r\nContent-Length: 5\r\nConnection: close\r\n\r\n". A null type leaves the
        // Content-Type line out.
        String head = "HTTP/1.1 " + status + "\r\n"
                + (mimeType != null ? "Content-Type: " + mimeType + "\r\n" : "")
                + "Content-Length: " + length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
    }
}
