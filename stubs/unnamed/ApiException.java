// Stand-in for the Google API client library (google-api-client / google-http-client): an HTTP error answer of a Google API
// with its JSON error (code and message).
package unnamed;

import java.io.IOException;

public class ApiException extends IOException {

    public static class Details {
        public int code;
        public String message;
    }

    public final Details details = new Details();

    public ApiException(int code, String message) {
        super(code + " " + message);
        details.code = code;
        details.message = message;
    }
}
