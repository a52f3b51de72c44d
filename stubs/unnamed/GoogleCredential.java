// Stand-in for google-api-client's GoogleCredential (here under the name the app's package gives it).
package unnamed;

public class GoogleCredential extends Credential {
    public GoogleCredential(AccessMethod method) {
        super(method);
    }
}
