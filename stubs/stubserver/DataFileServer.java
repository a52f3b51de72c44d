// Stand-in for the web APIs the app fetches JSON from and that can't be reached here: the Twitch ingest list
// (api.twitch.tv/kraken/ingests) and the remote app config (appconfig.example/app_config/<file>). A small HTTP/1.1
// server on localhost answering GET requests from the data files under stubs/data/http (on the class path as
// http/...; -Dstubserver.root=<folder> serves another folder): the request path names the file. As the Twitch
// v5 API does, /kraken/ requests without a Client-ID header, or with an Accept header other than the v5 one,
// are refused with 400. Runs point the code's hosts at it through a setting or a host mapping
// (-Djdk.net.hosts.file=). Start: DataFileServer.start(port) (port 0 picks one), or
// java -cp stubs/target/classes stubserver.DataFileServer <port>.
package stubserver;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DataFileServer implements Runnable {
    private final ServerSocket socket;

    private DataFileServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static DataFileServer start(int port) throws IOException {
        DataFileServer server = new DataFileServer(port);
        Thread thread = new Thread(server, "data-file-server");
        thread.setDaemon(true);
        thread.start();
        return server;
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // a closed server ends the loop; a failed client is dropped
            }
        }
    }

    private static InputStream open(String path) throws IOException {
        String root = System.getProperty("stubserver.root");
        if (root != null) {
            File file = new File(root, path);
            return file.isFile() ? new FileInputStream(file) : null;
        }
        return DataFileServer.class.getResourceAsStream("/http/" + path);
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] request = String.valueOf(in.readLine()).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        OutputStream out = client.getOutputStream();
        if (request.length < 3 || !request[0].equals("GET") && !request[0].equals("HEAD")) {
            send(out, 405, "{\"error\":\"Method Not Allowed\",\"status\":405}", request[0].equals("HEAD"));
            return;
        }
        String path = request[1].replaceFirst("\\?.*", "").replaceFirst("^/+", "");
        if (path.startsWith("kraken/") && !headers.containsKey("client-id")) {
            send(out, 400, "{\"error\":\"Bad Request\",\"status\":400,\"message\":\"No client id specified\"}", false);
            return;
        }
        if (path.startsWith("kraken/") && headers.containsKey("accept")
                && !headers.get("accept").equals("application/vnd.twitchtv.v5+json")) {
            send(out, 400, "{\"error\":\"Bad Request\",\"status\":400,\"message\":\"Unsupported API version\"}",
                    false);
            return;
        }
        InputStream file = path.contains("..") ? null : open(path);
        if (file == null) {
            send(out, 404, "{\"error\":\"Not Found\",\"status\":404}", request[0].equals("HEAD"));
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream f = file) {
            byte[] buffer = new byte[4096];
            for (int n; (n = f.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        send(out, 200, body.toString("UTF-8"), request[0].equals("HEAD"));
    }

    private static void send(OutputStream out, int code, String body, boolean headOnly) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String reason = code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 404 ? "Not Found"
                : "Method Not Allowed";
        out.write(("HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        if (!headOnly) {
            out.write(bytes);
        }
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        DataFileServer server = new DataFileServer(Integer.parseInt(args[0]));
        System.out.println("Serving on http://127.0.0.1:" + server.port() + "/");
        server.run();
    }
}
