/*
 * Forwards an unknown-field merge of two messages to the given schema, keeping the same argument
 * order.
 */
package unnamed;

/**
 * Helpers shared by schemas.
 */
public final class SchemaUtil {
    public static <T> void mergeUnknownFields(UnknownFieldSchema<?, ?> schema, T message, T other) {
        schema.merge(message, other);
    }
}
