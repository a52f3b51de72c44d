// Stand-in for google-oauth-client's BearerToken (here under the name the app's package gives it): the
// access token in an "Authorization: Bearer" header.
package unnamed;

public class BearerToken {
    public static AccessMethod authorizationHeaderAccessMethod() {
        return accessToken -> "Bearer " + accessToken;
    }
}
