// Stand-in for the credential factory the chat poller calls (google-api-client; here under the name the app's
// package gives it): a credential without a token, carried as a bearer header.
package unnamed;

public class Credentials {
    public static Credential credential() {
        return new Credential(BearerToken.authorizationHeaderAccessMethod());
    }
}
