// Stand-in for google-http-client's HttpResponseException with the JSON error details (here under the name
// the app's package gives it): a request the service refused, with its status code and message.
package unnamed;

import java.io.IOException;

public class ApiException extends IOException {
    public static class Details {
        public final int code;
        public final String message;

        Details(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    public final Details details;

    public ApiException(int code, String message) {
        super(code + " " + message);
        this.details = new Details(code, message);
    }
}
