// Stand-in for google-oauth-client's Credential (here under the name the app's package gives it): an access
// token and how requests carry it.
package unnamed;

public class Credential {
    public final AccessMethod method;
    public String accessToken;

    public Credential(AccessMethod method) {
        this.method = method;
    }

    public Credential setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }
}
