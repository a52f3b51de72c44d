/*
 * Extends the protobuf library's parse exception with this package's own type; its static
 * factories give fixed messages for three concrete parse faults plus a general failure.
 */
package unnamed;

/**
 * Thrown when protocol buffer bytes cannot be parsed.
 */
public class InvalidProtocolBufferException extends com.google.protobuf.InvalidProtocolBufferException {
    /**
     * Takes free text; callers with one of the standard faults use the factories instead.
     */
    public InvalidProtocolBufferException(String description) {
        super(description);
    }

    public static InvalidProtocolBufferException truncatedMessage() {
        return new InvalidProtocolBufferException("The input ended in the middle of a field.");
    }

    public static InvalidProtocolBufferException invalidTag() {
        return new InvalidProtocolBufferException("The message contained an invalid tag.");
    }

    public static InvalidProtocolBufferException invalidEndTag() {
        return new InvalidProtocolBufferException("The end-group tag did not match the expected tag.");
    }

    public static InvalidProtocolBufferException parseFailure() {
        return new InvalidProtocolBufferException("Failed to parse the message.");
    }
}
