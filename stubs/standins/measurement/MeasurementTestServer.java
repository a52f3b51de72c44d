// Stands in for the measurement servers (speed test endpoint, video pages) that can't be had here:
// a small HTTP server on localhost. GET /speed?bytes=N sends N bytes; POST /speed reads the body and
// answers its length; GET /page/NAME serves file NAME from the folder given.
package standins.measurement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MeasurementTestServer {
    public final HttpServer server;
    public final File pages;

    public MeasurementTestServer(File pages) throws IOException {
        this.pages = pages;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/speed", this::speed);
        server.createContext("/page/", this::page);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void speed(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            long read = 0;
            byte[] buffer = new byte[16384];
            try (InputStream in = exchange.getRequestBody()) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    read += n;
                }
            }
            send(exchange, 200, String.valueOf(read).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        long bytes = query != null && query.startsWith("bytes=") ? Long.parseLong(query.substring(6)) : 0;
        exchange.sendResponseHeaders(200, bytes);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] buffer = new byte[16384];
            for (long left = bytes; left > 0; left -= buffer.length) {
                out.write(buffer, 0, (int) Math.min(buffer.length, left));
            }
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        File file = new File(pages, exchange.getRequestURI().getPath().substring("/page/".length()));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(pages.getCanonicalPath())) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
