// Stand-in for the Google API client library (google-api-client / google-http-client): GoogleJsonResponseException.
package unnamed;

public class GoogleJsonResponseException extends ApiException {

    public GoogleJsonResponseException(int code, String message) {
        super(code, message);
    }
}
