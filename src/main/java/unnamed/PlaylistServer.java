/*
 * Handles each request by decoding the URI, resolving it under root, and checking the canonical
 * path before any file is opened. A matching file is streamed in 64 KB chunks, with a content type
 * chosen by its extension. HEAD gets the same headers with no body.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.logging.Level;

/**
 * Serves the HLS playlist (playlist.m3u8) and its segment files from the root folder. Paths
 * outside the root, folders and missing files get 404. Unless quiet, each request is logged.
 */
public class PlaylistServer extends BaseHttpServer {
    public final File root;
    public final boolean quiet;

    public PlaylistServer(String host, int port, File root, boolean quiet) {
        super(host, port);
        this.root = root;
        this.quiet = quiet;
    }

    @Override
    public void respond(String method, String uri, OutputStream out) throws IOException {
        if (!quiet) logger.log(Level.INFO, method + " '" + uri + "'");
        // URLDecoder also turns + into a space, so a file name with a literal plus must be
        // requested as %2B.
        File file = new File(root, URLDecoder.decode(uri, "UTF-8"));
        // The trailing separator stops a sibling folder such as root-old from passing the prefix
        // check for root.
        String rootPath = root.getCanonicalPath() + File.separator;
        // Canonical paths resolve .. and symlinks, so a request such as /../x resolves outside
        // root and gets 404.
        if (!file.getCanonicalPath().startsWith(rootPath) || !file.isFile()) {
            byte[] body = "Not Found".getBytes("UTF-8");
            writeHead(out, "404 Not Found", "text/plain", body.length);
            out.write(body);
            return;
        }
        writeHead(out, "200 OK", mimeType(file.getName()), file.length());
        // Every method except HEAD gets the body.
        if (method.equals("HEAD")) return;
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[65536];
            // Stops at the first read that returns 0 or less; a file stream returns -1 at its end.
            for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
        }
        out.flush();
    }

    static String mimeType(String name) {
        // Matches the suffix only, and case-sensitively, so a name ending in .M3U8 falls back to
        // octet-stream.
        if (name.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (name.endsWith(".ts")) return "video/mp2t";
        return "application/octet-stream";
    }
}
