// Stand-in for google-http-client's default JsonFactory (here under the name the app's package gives it).
package unnamed;

public class DefaultJsonFactory extends JsonFactory {
}
