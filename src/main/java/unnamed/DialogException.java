/*
 * Exception carrying an error code and a URL alongside its message.
 */
package unnamed;

public class DialogException extends ErrorReportException {
    public static final long serialVersionUID = 1;
    public int errorCode;
    public String url;

    public DialogException(String message, int errorCode, String url) {
        super(message);
        this.errorCode = errorCode;
        this.url = url;
    }

    @Override
    public final String toString() {
        // toString is final; with code -2, message x and url u the text ends errorCode: -2,
        // message: x, url: u}.
        return "{FacebookDialogException: " + "errorCode: " + this.errorCode + ", message: " + getMessage() + ", url: " + this.url + "}";
    }
}
