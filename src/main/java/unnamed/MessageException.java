/*
 * An error report exception that carries only a message string.
 */
package unnamed;

public class MessageException extends ErrorReportException {

    public static final long serialVersionUID = 1L;

    public MessageException(String errorMessage) {
        super(errorMessage);
    }
}
