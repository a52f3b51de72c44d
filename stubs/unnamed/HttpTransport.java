// Stand-in for the Google API client library (google-api-client / google-http-client): HttpTransport. Requests here go to the
// in-memory YouTube stand-in (YouTubeLive), so the transport carries nothing.
package unnamed;

public class HttpTransport {
}
