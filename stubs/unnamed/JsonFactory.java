// Stand-in for the Google API client library (google-api-client / google-http-client): JsonFactory. The in-memory YouTube stand-in
// hands over objects, so nothing is parsed.
package unnamed;

public class JsonFactory {
}
