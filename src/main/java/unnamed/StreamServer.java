/*
 * Serves a chunked image/jpeg stream over HTTP by relaying each matching GET request from an
 * upstream connection. The constructor registers one route and starts listening on the shared
 * event loop, blocking until the listen task has run. Each request goes to streamChunked, which
 * writes the response head, connects to the listener's host address at port + 1, and ties that
 * upstream socket to the response. Client arrivals and departures are reported to the listener as
 * text messages. The listener must be assigned before the first request arrives.
 */
package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StreamServer {
    public HttpServer server;
    /**
     * Port the HTTP server listens on; the upstream connection uses the next port up.
     */
    public int port = 0;
    /**
     * Assigned from outside after construction; it receives the CLIENT_ADDED and CLIENT_REMOVED
     * messages.
     */
    public Listener listener = null;
    public String rootDirectory;

    /**
     * The streaming service as the server sees it.
     */
    public interface Listener {
        Context getContext();

        int getVideoCodec();

        String getStreamFormat();

        String getDeviceName();

        boolean isCasting();

        String getHostAddress();

        void setMessage(String message);
    }

    /**
     * The route handler: HttpServer.handleRequest takes it to reach this server.
     */
    public abstract class RouteHandler implements RequestHandler {
        public final StreamServer streamServer = StreamServer.this;
    }

    public StreamServer(int port, String rootDirectory) {
        this.port = port;
        this.rootDirectory = rootDirectory;
        server = new HttpServer();

        // The handler ignores the request itself, so every GET matching the pattern receives the
        // same JPEG stream.
        server.addRoute("GET", "/*.*", new RouteHandler() {

            @Override
            public void handleRequest(HttpRequest request, HttpResponse response) {
                streamChunked("image/jpeg" , response);
            }
        });

        // Start listening on the shared event loop and wait for the listening socket
        EventLoop eventLoop = EventLoop.defaultInstance;
        ConnectionCallback listenCallback = server.connectionCallback;
        EventLoop.ResultHolder holder = new EventLoop.ResultHolder<>(null);
        // runAndWait blocks the constructing thread until the listen task has run, so the holder
        // can be read on the next line.
        eventLoop.runAndWait(new ListenTask(eventLoop, null, port, listenCallback, holder));
        ClientSocket serverSocket = (ClientSocket) holder.value;
    }

    public final void streamChunked(String mimeType, HttpResponse response) {
        ((AsyncResponse) response).statusCode = 200;
        AsyncResponse responseImpl = (AsyncResponse) response;
        responseImpl.headers.set("Transfer-Encoding", "Chunked");
        responseImpl.headers.set("Content-Type", mimeType);
        responseImpl.writeHead();

        // Server2Server connect
        EventLoop eventLoop = EventLoop.defaultInstance;
        // The listener must be non-null here. A null listener fails with a NullPointerException.
        String host = listener.getHostAddress();
        // The upstream port is one above the listening port, for example 8080 gives 8081.
        int remotePort = port + 1;
        ConnectCallback connectCallback = new ConnectCallback() {
            @Override
            public void onResult(Exception e, AsyncSocket upstream) {
                // On connect failure the client, which already has a 200 head, only sees the
                // response end.
                if(e != null) {
                    e.printStackTrace();
                    ((AsyncResponse) response).end();
                } else {
                    // Find the network socket beneath any wrapping sockets of the response
                    AsyncSocket candidate = ((AsyncResponse) response).socket;
                    // Unwraps SocketWrapper layers until a NetworkSocket is found; any other
                    // socket type ends the search with null, and then no client message is sent.
                    while (candidate != null && !(candidate instanceof NetworkSocket)) {
                        candidate = candidate instanceof SocketWrapper ? ((SocketWrapper) candidate).unwrap() : null;
                    }
                    final NetworkSocket connected = (NetworkSocket) candidate;
                    if(connected != null) {
                        String hostAddress = connected.remoteAddress.getAddress().getHostAddress();
                        if(listener != null) {
                            listener.setMessage("CLIENT_ADDED//" + hostAddress);
                        }
                    }

                    // Used by streamCloser below for both upstream errors and response closure; it
                    // reports the same client address as removed, closes the upstream and ends the
                    // response.
                    ErrorListener errorListener = new ErrorListener() {
                        @Override
                        public void onError(Exception ex) {
                            if(connected != null) {
                                String hostAddress = connected.remoteAddress.getAddress().getHostAddress();
                                if(listener != null) {
                                    listener.setMessage("CLIENT_REMOVED//" + hostAddress);
                                }
                            }
                            upstream.close();
                            ((AsyncResponse) response).end();
                        }
                    };

                    // Upstream data reaches the response through the pump, while the streamer,
                    // built on the upstream socket, is attached to the response's writeable event.
                    upstream.setResponseListener(new ResponsePump(response));
                    ResumeSocketCallback streamer = new ResumeSocketCallback(upstream);
                    AsyncResponse asyncResponse = (AsyncResponse) response;
                    ResponseSink sink = asyncResponse.sink;
                    // When the response has no sink yet, the callback waits in the pending field
                    // instead of being dropped; the closed callback below follows the same
                    // pattern.
                    if (sink != null) {
                        sink.setWriteableCallback(streamer);
                    } else {
                        asyncResponse.pendingWriteableCallback = streamer;
                    }
                    // One closer serves both sides: it is the upstream's error listener and,
                    // wrapped, the response's closed callback, and it is built around
                    // errorListener.
                    SocketEndCallback streamCloser = new SocketEndCallback(upstream, asyncResponse, errorListener);
                    upstream.setErrorListener(streamCloser);
                    ResponseClosedCallback closedCallback = new ResponseClosedCallback(streamCloser);
                    ResponseSink closingSink = asyncResponse.sink;
                    if (closingSink != null) {
                        closingSink.setClosedCallback(closedCallback);
                    } else {
                        asyncResponse.pendingClosedCallback = closedCallback;
                    }
                }
            }
        };

        // createUnresolved does no name lookup, so the host is resolved on the lookup executor
        // before connecting.
        InetSocketAddress address = InetSocketAddress.createUnresolved(host, remotePort);
        if (!address.isUnresolved()) {
            EventLoop.PendingConnection pendingConnection = eventLoop.new PendingConnection(null);
            eventLoop.post(new ConnectTask(eventLoop, pendingConnection, connectCallback, address));
        } else {
            // Resolve the host name on the lookup executor, then connect to the result
            PendingResult result = new PendingResult<>();
            String hostName = address.getHostName();
            PendingResult lookup = new PendingResult<>();
            EventLoop.lookupExecutor.execute(new HostLookupTask(eventLoop, hostName, lookup));
            // The lookup result is mapped through ResultTransform on the event loop, result
            // mirrors it, and the final callback connects to the resolved address using
            // connectCallback.
            ResultFuture<InetAddress> resolved = (ResultFuture) lookup.then(new ResultTransform(eventLoop));
            result.completeFrom(resolved);
            resolved.setCallback(new ResolvedConnectCallback(eventLoop, connectCallback, result, address));
        }
    }
}
