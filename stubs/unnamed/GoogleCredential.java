// Stand-in for the Google API client library (google-api-client / google-http-client): GoogleCredential.
package unnamed;

public class GoogleCredential extends Credential {

    public GoogleCredential(AccessMethods method) {
        super(method);
    }
}
