// Stand-in for google-http-client's JsonFactory (here under the name the app's package gives it): the models
// of the in-memory service are objects, so nothing is parsed.
package unnamed;

/**
 * Empty here, unlike google-http-client's JsonFactory, which is abstract and creates JSON parsers
 * and generators.
 */
public class JsonFactory {
}
