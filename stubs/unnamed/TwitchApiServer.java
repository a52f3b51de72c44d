// Stands in for the Twitch web API (api.twitch.tv, v5 "kraken"), which can't be had here: a small HTTP server on
// localhost serving from a data file (stubs/data/twitch_api.json, or the stream given). GET /kraken/user and
// /kraken/channel answer for the file's user to a token the sign-in stand-in (AuthorizationService) issued and
// that has not expired ("Authorization: OAuth <token>"), the channel with its stream key; GET /kraken/ingests lists
// the ingest servers. Every call needs the file's Client-ID. The app is pointed at it with the setting
// twitch.api.url (a system property).
package unnamed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TwitchApiServer {
    public final HttpServer server;
    public final JSONObject data;

    public TwitchApiServer() throws IOException, JSONException {
        this(TwitchApiServer.class.getResourceAsStream("/twitch_api.json"));
    }

    public TwitchApiServer(InputStream dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(dataFile.readAllBytes(), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        // Serves plain HTTP on the loopback address, whereas the real API is served over HTTPS at
        // api.twitch.tv.
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> params = new HashMap<>();
        String raw = uri.getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = query(exchange.getRequestURI());
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, error(405, "Method Not Allowed", "use GET"));
            } else if (!data.getString("client_id").equals(exchange.getRequestHeaders().getFirst("Client-ID"))
                    && !data.getString("client_id").equals(params.get("client_id"))) {
                send(exchange, 400, error(400, "Bad Request", "No client id specified"));
            } else if (path.equals("/kraken/ingests")) {
                send(exchange, 200, new JSONObject().put("ingests", data.getJSONArray("ingests")));
            } else if (path.equals("/kraken/user") || path.equals("/kraken/channel")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                String token = auth != null && auth.startsWith("OAuth ") ? auth.substring(6) : null;
                // Only the token itself is checked, never its scopes, whereas Twitch also requires
                // user_read for the user and channel_read for the channel.
                if (!AuthorizationService.isValidAccessToken(token)) {
                    send(exchange, 401, error(401, "Unauthorized", "invalid oauth token"));
                    return;
                }
                // Both endpoints answer with the same user object, and the channel one only adds
                // stream_key, whereas Twitch answers with distinct user and channel objects.
                JSONObject user = new JSONObject(data.getJSONObject("user").toString());
                if (path.equals("/kraken/channel")) {
                    user.put("stream_key", data.getString("stream_key"));
                }
                send(exchange, 200, user);
            } else {
                send(exchange, 404, error(404, "Not Found", "no such endpoint: " + path));
            }
        } catch (JSONException e) {
            send(exchange, 500, "{\"error\":\"Internal Server Error\",\"status\":500}");
        }
    }

    private static JSONObject error(int status, String error, String message) throws JSONException {
        return new JSONObject().put("error", error).put("status", status).put("message", message);
    }

    private static void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
