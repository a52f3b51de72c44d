/*
 * Is unchecked, so settings code can throw it without declaring it.
 */
package unnamed;

/**
 * Unchecked error in the stream settings. ScreenStreamService passes its message, a status
 * message, to setMessage.
 */
public class ConfigException extends RuntimeException {

    public ConfigException(String message) {
        super(message);
    }
}
