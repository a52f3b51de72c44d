// Stand-in for google-http-client's HttpTransport (here under the name the app's package gives it): the
// requests of this client go to the in-memory YouTube service (YouTubeLive), so the transport carries nothing.
package unnamed;

/**
 * Empty here, unlike google-http-client's HttpTransport, which is abstract and builds each request
 * through buildRequest.
 */
public class HttpTransport {
}
