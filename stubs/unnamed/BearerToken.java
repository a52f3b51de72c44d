// Stand-in for the Google API client library (google-api-client / google-http-client): BearerToken.
package unnamed;

public class BearerToken {

    public static AccessMethods authorizationHeaderAccessMethod() {
        return AccessMethods.create();
    }
}
