/*
 * Small HTTP server that keeps per-method route lists, maps file extensions to MIME types and
 * status codes to reason phrases, and serves screen-streaming requests. handleRequest rewrites
 * /screen paths to a player page chosen from the listener's codec, cast state and the client's
 * user agent. It then streams live video for /data and /mjpeg, answers 404 for the bare root, and
 * otherwise serves a file from the stream server's root directory. addRoute compiles each path as
 * a start-anchored regex under its method. The routes table is guarded by its own monitor, which
 * PendingRequest also locks while matching.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Pattern;

@TargetApi(5)
public class HttpServer {
    /**
     * Maps an HTTP method to its routes in insertion order; lookup uses the exact method string,
     * so its case must match the request line.
     */
    public final Hashtable<String, ArrayList<Route>> routes = new Hashtable<String, ArrayList<Route>>();
    /**
     * Filled by ConnectionHandler.onSocket; nothing shown here removes entries.
     */
    public ArrayList<ClientSocket> sockets = new ArrayList<ClientSocket>();
    /**
     * Passing this from a field initializer works because the handler's constructor only stores
     * the reference.
     */
    public ConnectionCallback connectionCallback = new ConnectionHandler(this);
    /**
     * Keys are extensions without the dot and are case-sensitive, so for example 'PNG' is not
     * found and getMimeType falls back to text/plain.
     */
    public static Hashtable<String, String> mimeTypes = new Hashtable<String, String>();
    /**
     * Filled once in the static block below; codes that are not listed have no phrase in this
     * table.
     */
    public static Hashtable<Integer, String> statusMessages = new Hashtable<Integer, String>();

    /**
     * Every construction puts the same nine entries into the static table again; because the
     * values are identical, the table's contents stay the same.
     */
    public HttpServer() {
        mimeTypes.put("js", "application/javascript");
        mimeTypes.put("json", "application/json");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("css", "text/css");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("wmv", "video/x-ms-wmv");
    }

    static {
        statusMessages.put(200, "OK");
        statusMessages.put(202, "Accepted");
        statusMessages.put(206, "Partial Content");
        statusMessages.put(101, "Switching Protocols");
        statusMessages.put(301, "Moved Permanently");
        statusMessages.put(302, "Found");
        statusMessages.put(404, "Not Found");
    }

    /**
     * A null handler makes this a no-op. Otherwise the handler must be a
     * StreamServer.RouteHandler and the request a PendingRequest, or a ClassCastException is
     * thrown.
     */
    public void handleRequest(RequestHandler requestHandler, Request request, HttpResponse response) {
        if (requestHandler != null) {
            StreamServer.RouteHandler routeHandler = (StreamServer.RouteHandler)requestHandler;
            PendingRequest pendingRequest = (PendingRequest) request;
            String requestPath = pendingRequest.path;
            // The prefix check ignores case, so '/Screen' qualifies too, and any path starting
            // with the prefix, such as '/screen2', is also rewritten. The chosen page names have
            // no leading slash; one is added before the file lookup.
            if (requestPath.toLowerCase().startsWith("/screen")) {

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(routeHandler.streamServer.listener.getContext());
                String requestUserAgentValue = ((AsyncRequest)request).headers.values.get("user-agent".toLowerCase(Locale.US));
                // Defaults to true when the preference has never been set.
                boolean useBrowserHtml5MethodValue = sp.getBoolean("use_browser_html5_method_value", true);
                boolean isCastDevice = routeHandler.streamServer.listener.isCasting();

                // Codec 2 selects an MJPEG page, with a separate parser page for one specific
                // user-agent token.
                if (routeHandler.streamServer.listener.getVideoCodec() == 2) {

                    if (requestUserAgentValue != null && requestUserAgentValue.contains("QtCarBrowser"))
                        requestPath = "screen_mjpeg_parser.html";
                    else
                        requestPath = "screen_mjpeg.html";

                } else if (routeHandler.streamServer.listener.getVideoCodec() == 6 ||
                        routeHandler.streamServer.listener.getVideoCodec() == 7 ||
                        "Chromecast".equals(routeHandler.streamServer.listener.getDeviceName()) ||
                        isCastDevice ||
                        (requestUserAgentValue != null &&
                           (requestUserAgentValue.toLowerCase(Locale.US).contains("vlc") || requestUserAgentValue.toLowerCase(Locale.US).contains("xbmc") || requestUserAgentValue.toLowerCase(Locale.US).contains("kodi") || requestUserAgentValue.toLowerCase(Locale.US).contains("gstreamer"))
                        )) {

                    // Codecs 6 or 7, one particular device name, an active cast, or media-player
                    // tokens in the user agent get the raw stream path instead of an HTML page.
                    requestPath = "/data";

                } else {

                    // These initial values remain when no known token matches. majorVersion then
                    // stays -1 and screen_flash.html is chosen.
                    String browserName = "";
                    String browserVersion = "";
                    int majorVersion = -1;

                    try {
                        // The first branch that matches wins, so agent strings containing several
                        // tokens are classified by the earliest test. The offset skips the token
                        // plus one separator character; for example, a four-letter token plus 1
                        // gives +5.
                        if (requestUserAgentValue != null && requestUserAgentValue.indexOf("Edge") != -1) {
                            browserName = "Edge";
                            browserVersion = requestUserAgentValue.substring(requestUserAgentValue.indexOf("Edge") + 5);
                        } else if (requestUserAgentValue != null && requestUserAgentValue.indexOf("Chrome") != -1) {
                            browserName = "Chrome";
                            browserVersion = requestUserAgentValue.substring(requestUserAgentValue.indexOf("Chrome") + 7);
                        } else if (requestUserAgentValue != null && requestUserAgentValue.indexOf("Firefox") != -1) {
                            browserName = "Firefox";
                            browserVersion = requestUserAgentValue.substring(requestUserAgentValue.indexOf("Firefox") + 8);
                        } else if (requestUserAgentValue != null && requestUserAgentValue.indexOf("Safari") != -1) {
                            browserName = "Safari";
                            browserVersion = requestUserAgentValue.substring(requestUserAgentValue.indexOf("Safari") + 7);
                        }

                        // The version is cut at the first ';' and then at the first space. For
                        // example, '58.0.3029.110 rest' becomes '58.0.3029.110', and the text
                        // before the first dot, 58, is parsed.
                        if (browserVersion.indexOf(";") != -1)
                            browserVersion = browserVersion.substring(0, browserVersion.indexOf(";"));

                        if (browserVersion.indexOf(" ") != -1)
                            browserVersion = browserVersion.substring(0, browserVersion.indexOf(" "));

                        if (browserVersion.indexOf(".") != -1)
                            majorVersion = Integer.parseInt(browserVersion.substring(0, browserVersion.indexOf(".")), 10);
                        else
                            majorVersion = Integer.parseInt(browserVersion, 10);

                    } catch (Exception e) {
                        // An empty or non-numeric version lands here with majorVersion still -1,
                        // so the comparisons below fail and the flash page is served.
                        e.printStackTrace();
                    }

                    // The HTML5 page needs the preference to be on and a minimum major version for
                    // the detected browser; otherwise screen_flash.html is chosen.
                    if (useBrowserHtml5MethodValue && ( (browserName.equals("Chrome") && majorVersion >= 43) ||
                            (browserName.equals("Firefox") && majorVersion >= 42) ||
                            (browserName.equals("Edge") && majorVersion >= 15) ||
                            (browserName.equals("Safari") && majorVersion >= 603) ) )  {

                        // This preference also defaults to true, which selects the no-stash page.
                        boolean turboValue =  sp.getBoolean("use_browser_html5_turbo_value", true);
                        if (turboValue)
                            requestPath = "screen_html5_no_stash.html";
                        else
                            requestPath = "screen_html5_stash.html";

                    } else {

                        requestPath = "screen_flash.html";
                    }
                }
            }

            // Only these exact paths stream; a rewritten /screen request reaches this branch only
            // when it became /data.
            if (requestPath.equals("/data") || requestPath.equals("/mjpeg")) {

                final StreamServer.Listener listener = routeHandler.streamServer.listener;
                // With no listener there is nothing to stream, so a 500 is sent instead.
                if (listener == null) {

                    AsyncResponse asyncResponse = (AsyncResponse)response;
                    asyncResponse.statusCode = 500;
                    asyncResponse.sendResponse();

                } else {

                    // This uses the original request path, not the rewritten one, so a /screen
                    // request rewritten to /data takes the non-mjpeg branch below.
                    final String path = pendingRequest.path;
                    final String streamFormatValue = listener.getStreamFormat();

                    String profileURL = ((AsyncRequest)request).headers.values.get("getcontentfeatures.dlna.org".toLowerCase(Locale.US));
                    // Only the exact header value '1' marks a DLNA profile request.
                    boolean isProfileRequest = profileURL != null && "1".equals(profileURL);

                    if (isProfileRequest) {

                        String contentFeaturesContentType = "";
                        String userAgentValue = ((AsyncRequest)request).headers.values.get("user-agent".toLowerCase(Locale.US));
                        if (userAgentValue == null)
                            userAgentValue = "";
                        String clientInfoValue = ((AsyncRequest)request).headers.values.get("x-av-client-info".toLowerCase(Locale.US));
                        if (clientInfoValue == null)
                            clientInfoValue = "";

                        // Client-info tokens decide which type is reported for mkv streams. When
                        // neither header matches, Matroska is the default.
                        if (clientInfoValue.toLowerCase(Locale.US).contains("Blu-ray Disc Player".toLowerCase(Locale.US))
                            || clientInfoValue.toLowerCase(Locale.US).contains("Home Theater System".toLowerCase(Locale.US))
                            || clientInfoValue.toLowerCase(Locale.US).contains("Home Theatre System".toLowerCase(Locale.US))
                            || clientInfoValue.toLowerCase(Locale.US).contains("Media Player".toLowerCase(Locale.US))
                            || clientInfoValue.toLowerCase(Locale.US).contains("Philips".toLowerCase(Locale.US))
                        ) {

                            // MPEG-TS
                            contentFeaturesContentType = "video/vnd.dlna.mpeg-tts";

                        } else if (clientInfoValue.toLowerCase(Locale.US).contains("KDL-".toLowerCase(Locale.US))) {

                            contentFeaturesContentType = "video/x-matroska";

                        } else if (userAgentValue.toLowerCase(Locale.US).contains("SEC_".toLowerCase(Locale.US))
                                && userAgentValue.toLowerCase(Locale.US).contains("DLNADOC/1.50".toLowerCase(Locale.US))) {

                            contentFeaturesContentType = "video/x-mkv";

                        } else {

                            // MKV
                            contentFeaturesContentType = "video/x-matroska";
                        }

                        // contentType stays null for any other stream format, and that null is
                        // passed on to streamChunked.
                        String contentType = null;
                        if (streamFormatValue.equals("mpeg-ts")) {
                            contentType = "video/vnd.dlna.mpeg-tts";
                        } else if (streamFormatValue.equals("mkv")) {
                            contentType = contentFeaturesContentType;
                        } else if (streamFormatValue.equals("mp4")) {
                            contentType = "video/mp4";
                        }

                        AsyncResponse asyncResponse = (AsyncResponse)response;
                        // These DLNA headers are set before streamChunked is called, so they are
                        // already in place when it writes the response.
                        asyncResponse.headers.set("transferMode.dlna.org", "Streaming");
                        asyncResponse.headers.set("contentFeatures.dlna.org", "DLNA.ORG_OP=01;DLNA.ORG_CI=0");
                        asyncResponse.headers.set("Server", "UPnP/1.0 DLNADOC/1.50 SSM/2.6");
                        routeHandler.streamServer.streamChunked(contentType, response);

                    } else {

                        if (path.equals("/mjpeg")) {

                            // Raw /mjpeg requests always get a multipart stream split by the given
                            // boundary, whatever the stream format.
                            routeHandler.streamServer.streamChunked("multipart/x-mixed-replace; boundary=--boundary", response);

                        } else {

                            // Non-DLNA clients get plain MIME types. For example, mpeg-ts maps to
                            // video/mpegts here but to video/vnd.dlna.mpeg-tts above, and x-flv is
                            // mapped only on this path.
                            String contentType = null;
                            if (streamFormatValue.equals("mpeg-ts"))
                                contentType = "video/mpegts";
                            else if (streamFormatValue.equals("mkv"))
                                contentType = "video/x-matroska";
                            else if (streamFormatValue.equals("mp4"))
                                contentType = "video/mp4";
                            else if (streamFormatValue.equals("x-flv"))
                                contentType = "video/x-flv";

                            routeHandler.streamServer.streamChunked(contentType, response);
                        }
                    }
                }

            } else if (requestPath.equals("/")) {
                // The bare root gets 404 rather than an index page.
                AsyncResponse asyncResponse = (AsyncResponse)response;
                asyncResponse.statusCode = 404;
                asyncResponse.sendResponse();
            } else {
                // Page names chosen above lack a leading slash, so for example 'screen_flash.html'
                // becomes '/screen_flash.html' under the root directory.
                if (!requestPath.startsWith("/")) {
                    requestPath = "/"  + requestPath;
                }
                File file = new File(routeHandler.streamServer.rootDirectory + requestPath);
                AsyncResponse asyncResponse = (AsyncResponse)response;
                if (asyncResponse == null) {
                    throw null;
                }
                try {
                    // Paths that resolve outside the root, such as '/../x', fail the
                    // canonical-path check. They are reported as a missing file and end in 404.
                    if (!isInsideDirectory(new File(routeHandler.streamServer.rootDirectory + "/"), file)) {
                        throw new FileNotFoundException(requestPath);
                    }
                    // A Content-Type header that is already set is kept; otherwise the type comes
                    // from the file's extension.
                    String contentTypeHeader = asyncResponse.headers.values.get("Content-Type".toLowerCase(Locale.US));
                    if (contentTypeHeader == null) {
                        asyncResponse.headers.set("Content-Type", getMimeType(file.getAbsolutePath()));
                    }
                    FileInputStream stream = new FileInputStream(file);
                    // The file length is passed as the stream length, and reads go through a
                    // 64000-byte buffer.
                    asyncResponse.sendStream(new BufferedInputStream(stream, 64000), file.length());
                } catch (FileNotFoundException e) {
                    // A missing file and any other I/O failure both end in 404.
                    asyncResponse.statusCode = 404;
                    asyncResponse.sendResponse();
                } catch (IOException e) {
                    asyncResponse.statusCode = 404;
                    asyncResponse.sendResponse();
                }
            }
        }

    }

    /**
     * Both paths are canonicalised, which resolves '..' and symbolic links. The base gets a
     * trailing separator so that a sibling such as '/rootX/a' does not count as inside '/root'.
     */
    private static boolean isInsideDirectory(final File baseDirectory, final File file) throws IOException {
        String basePath = baseDirectory.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Routes are appended, so for each method earlier routes are tried first. PendingRequest uses
     * matches(), which must cover the whole path, so '^/data' matches '/data' but not '/data/x'.
     * The path is used as a regex, so special characters in it act as regex syntax.
     */
    public void addRoute(final String method, final String path, final RequestHandler requestHandler) {
        Route route = new Route();
        route.pattern = Pattern.compile("^" + path);
        route.handler = requestHandler;
        // Locks the same table PendingRequest locks while iterating, so adding a route cannot
        // interleave with a route search.
        synchronized(this.routes) {
            ArrayList<Route> list = this.routes.get(method);
            if (list == null) {
                list = new ArrayList<Route>();
                this.routes.put(method, list);
            }
            list.add(route);
        }
    }

    public static String getMimeType(final String filePath) {
        String mimeType = null;
        // The extension is the text after the last dot, e.g. 'a/b.mp4' gives 'mp4' and video/mp4.
        // No dot, an unknown extension, or a dot only in a directory name, where '/d.x/f' yields
        // 'x/f', all give text/plain.
        int lastIndexOf = filePath.lastIndexOf(".");
        if (lastIndexOf != -1)
            mimeType = HttpServer.mimeTypes.get(filePath.substring(lastIndexOf + 1));
        if (mimeType != null)
            return mimeType;
        return "text/plain";
    }

    /**
     * Pairs a start-anchored path regex with its handler, stored per method in routes.
     */
    public static class Route {
        public Pattern pattern;
        public RequestHandler handler;
    }
}
