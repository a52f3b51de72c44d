// Stand-in for google-oauth-client's access methods as the chat poller names them (here under the name the
// app's package gives it): create() is the bearer header method, as BearerToken's.
package unnamed;

public class AccessMethods {
    public static AccessMethod create() {
        return BearerToken.authorizationHeaderAccessMethod();
    }
}
