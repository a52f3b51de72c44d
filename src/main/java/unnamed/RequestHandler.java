/*
 * Callback interface that takes the request and the response it fills.
 */
package unnamed;

/**
 * What a route runs for a matching request.
 */
public interface RequestHandler {
    void handleRequest(HttpRequest request, HttpResponse response);
}
