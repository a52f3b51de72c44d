// Stand-in for the Google API client library (google-api-client / google-http-client): the default JsonFactory.
package unnamed;

public class DefaultJsonFactory extends JsonFactory {
}
