package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

public class PlaylistServerTest {
    @Test
    public void servesThePlaylistAndItsSegmentsAndStops() throws Exception {
        File root = Files.createTempDirectory("www").toFile();
        Files.write(new File(root, "playlist.m3u8").toPath(), "#EXTM3U\n#EXTINF:2.0,\nsegment0.ts\n".getBytes());
        Files.write(new File(root, "segment0.ts").toPath(), new byte[]{0x47, 1, 2, 3});
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        PlaylistServer server = new PlaylistServer(null, port, root, false);
        server.start();

        assertEquals("application/vnd.apple.mpegurl 200 #EXTM3U\n#EXTINF:2.0,\nsegment0.ts\n", fetch(port, "/playlist.m3u8"));
        assertEquals("video/mp2t 200 \u0047\u0001\u0002\u0003", fetch(port, "/segment0.ts"));
        assertEquals("text/plain 404 ", fetch(port, "/segment9.ts"));

        // As the service's stopConnections does
        BaseHttpServer.safeClose(server.serverSocket);
        for (ConnectionEntry entry : new ArrayList<>(server.registry.clients)) {
            BaseHttpServer.safeClose(entry.inputStream);
            BaseHttpServer.safeClose(entry.socket);
        }
        server.thread.join(10000);
        assertFalse(server.thread.isAlive());
        try {
            new Socket("127.0.0.1", port).close();
            fail("still listening");
        } catch (ConnectException expected) {
        }
    }

    static String fetch(int port, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        int code = connection.getResponseCode();
        try (InputStream in = code == 200 ? connection.getInputStream() : connection.getErrorStream()) {
            return connection.getContentType() + " " + code + " " + new String(in.readAllBytes(), "ISO-8859-1").replace("Not Found", "");
        }
    }
}
