// Stand-in for the Google API client library (google-api-client / google-http-client): Credential (an OAuth access token and
// the way requests carry it).
package unnamed;

public class Credential {

    public final AccessMethods method;
    String accessToken;

    public Credential(AccessMethods method) {
        this.method = method;
    }

    public Credential setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
