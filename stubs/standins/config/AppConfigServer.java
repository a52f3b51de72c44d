// Stands in for the app's remote config server, which can't be had here: a small HTTP server that answers
// GET /app_config/<file> with that file from its data folder (stubs/data/app_config/), 404 otherwise. The app's
// host name reaches it through a host mapping (-Djdk.net.hosts.file=stubs/data/hosts maps it to 127.0.0.1).
// Run: java standins.config.AppConfigServer [port [folder]] (port 80 by default, as the app's URL names none).
package standins.config;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppConfigServer {
    public final HttpServer server;
    public final File folder;

    public AppConfigServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app_config/", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/app_config/".length()));
        boolean found = file.isFile() && file.getParentFile().equals(folder);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        new AppConfigServer(port, new File(args.length > 1 ? args[1] : "stubs/data/app_config"));
    }
}
