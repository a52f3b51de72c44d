// Stand-in for the Google API client library (google-api-client / google-http-client): Credential.AccessMethod, the way a
// request carries the access token (here the "Authorization: Bearer" header that YouTubeLive reads).
package unnamed;

public class AccessMethods {

    public static AccessMethods create() {
        return new AccessMethods();
    }

    public String authorizationHeader(String accessToken) {
        return accessToken == null ? null : "Bearer " + accessToken;
    }
}
