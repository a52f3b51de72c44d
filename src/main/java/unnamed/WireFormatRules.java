/*
 * Groups the options for reading the wire format, here the UTF-8 check applied to string fields.
 */
package unnamed;

/**
 * Choices in how wire-format values are read.
 */
public final class WireFormatRules {
    /**
     * STRICT rejects string fields that are not valid UTF-8; LOOSE accepts them.
     */
    public enum Utf8Validation {
        LOOSE,
        STRICT
    }
}
