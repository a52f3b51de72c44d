// Stand-in for google-oauth-client's Credential.AccessMethod (here under the name the app's package gives it):
// how a request carries the access token.
package unnamed;

public interface AccessMethod {
    String authorizationHeader(String accessToken);
}
