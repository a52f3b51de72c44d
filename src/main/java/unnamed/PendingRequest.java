/*
 * Holds per-connection request state. Once headers arrive it parses the request line, answers an
 * Expect: 100-continue by pausing and writing 100 Continue, picks the first route whose regex
 * matches the path, creates the response and dispatches to HttpServer.handleRequest. onEnd sets
 * requestEnded and StreamResponse.onEnd sets responseEnded. When both are set, finishIfComplete
 * either starts a new request on the same socket for keep-alive or closes it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class PendingRequest extends AsyncRequest {
    public final AsyncSocket connectedSocket;
    public RequestHandler handler;
    public boolean continued;
    public AsyncResponse response;
    public boolean requestEnded;
    public boolean responseEnded;
    public final ConnectionHandler connectionHandler;
    public String rawPath;
    public String path;

    public PendingRequest(final ConnectionHandler connectionHandler, final AsyncSocket socket) {
        this.connectionHandler = connectionHandler;
        this.connectedSocket = socket;
    }

    public final void finishIfComplete() {
        if (this.requestEnded && this.responseEnded) {
            // Keep-alive is judged from HTTP/1.1 rules and this request's headers; re-entering
            // onConnection builds a fresh PendingRequest for the next request on the socket.
            if (SharedHelpers.isKeepAlive(Protocol.HTTP_1_1, this.headers)) {
                this.connectionHandler.onConnection(this.connectedSocket);
            } else {
                this.connectedSocket.close();
            }
        }
    }

    @Override
    public void onEnd(Exception e) {
        // For status 101 the method returns at once, so requestEnded stays false and the socket is
        // neither closed nor reused here.
        if (this.response.statusCode == 101) {
            return;
        }
        this.requestEnded = true;
        this.onError(e);
        this.socket.setEndCallback(new CloseCallback(this));
        this.finishIfComplete();
        // This covers the case where onHeadersReceived deferred dispatch until the body had ended.
        if (this.dispatchState.canDispatch())
            this.connectionHandler.httpServer.handleRequest(this.handler, this, this.response);
    }

    @Override
    public void onHeadersReceived() {
        // Headers are processed when 100-continue was already answered or never requested; the
        // Expect value must equal '100-continue' exactly, including case.
        if (this.continued || !"100-continue".equals(headers.values.get("Expect".toLowerCase(Locale.US)))) {
            // For a request line 'GET /a?b=1 HTTP/1.1', this gives method 'GET', rawPath '/a?b=1'
            // and path '/a'.
            String[] split = this.requestLine.split(" ");
            this.rawPath = split[1];
            this.path = this.rawPath.split("\\?")[0];
            this.method = split[0];
            synchronized (this.connectionHandler.httpServer.routes) {
                ArrayList<HttpServer.Route> routesList = this.connectionHandler.httpServer.routes.get(this.method);
                findRoute:
                if (routesList != null) {
                    Iterator<HttpServer.Route> routeIterator = routesList.iterator();
                    HttpServer.Route route;
                    // The first matching route wins. If none matches, or the method has no list,
                    // handler stays null.
                    do {
                        if (!routeIterator.hasNext()) break findRoute;
                        route = routeIterator.next();
                    } while (!route.pattern.matcher(this.path).matches());
                    this.handler = route.handler;
                }
            }
            this.response = new StreamResponse(this, this.connectedSocket, this);
            // An unmatched path gets 404 without handleRequest being called.
            if (this.handler == null) {
                this.response.statusCode = 404;
                this.response.sendResponse();
            } else {
                if (!this.dispatchState.canDispatch()) {
                    this.connectionHandler.httpServer.handleRequest(this.handler, this, this.response);
                } else if (this.requestEnded) {
                    this.connectionHandler.httpServer.handleRequest(this.handler, this, this.response);
                }
            }
        } else {
            // Reading pauses until 100 Continue is written; ContinueWriteCallback then resumes the
            // socket and re-enters this method with continued set.
            this.socket.pause();
            Dispatcher.write(this.socket, "HTTP/1.1 100 Continue\r\n\r\n".getBytes(), new ContinueWriteCallback(this));
        }
    }
}
