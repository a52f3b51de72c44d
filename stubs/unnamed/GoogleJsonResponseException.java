// Stand-in for google-api-client's GoogleJsonResponseException (here under the name the app's
// package gives it): what the YouTube service answers to a refused request.
package unnamed;

public class GoogleJsonResponseException extends ApiException {
    public GoogleJsonResponseException(int code, String message) {
        super(code, message);
    }
}
