// Stand-in for the Facebook SDK's FacebookException (com.facebook.FacebookException, here under the name the
// app's package gives it): a failed SDK operation.
package unnamed;

public class ErrorReportException extends RuntimeException {
    public ErrorReportException(String message) {
        super(message);
    }
}
