/*
 * A plain map from FieldKey to ExtensionInfo. The class adds no lookup or registration methods, so
 * callers read and fill extensionsByNumber directly.
 */
package unnamed;

import com.google.protobuf.Message;
import java.util.HashMap;
import java.util.Map;

/**
 * The known extensions, by extended message type and field number.
 */
public final class FullExtensionRegistry {
    public final Map<FieldKey, ExtensionInfo> extensionsByNumber = new HashMap<>();

    public static final class ExtensionInfo {
        public final ProtoDescriptors.FieldDescriptor descriptor;
        /** Default instance of the extension's message type; null for other types. */
        public final Message defaultInstance;

        public ExtensionInfo(ProtoDescriptors.FieldDescriptor descriptor, Message defaultInstance) {
            this.descriptor = descriptor;
            this.defaultInstance = defaultInstance;
        }
    }

    public static final class FieldKey {
        public final ProtoDescriptors.MessageDescriptor extendee;
        public final int number;

        public FieldKey(ProtoDescriptors.MessageDescriptor extendee, int number) {
            this.extendee = extendee;
            this.number = number;
        }

        @Override
        public boolean equals(Object o) {
            // Extendee compares by identity, so descriptors that look equal but are distinct
            // objects give different keys.
            return o instanceof FieldKey && ((FieldKey) o).extendee == extendee && ((FieldKey) o).number == number;
        }

        @Override
        public int hashCode() {
            // Identity hash, matching identity equality. For example, an identity hash of 2 with
            // number 7 gives 131077, and larger products simply wrap in int arithmetic.
            return System.identityHashCode(extendee) * 65535 + number;
        }
    }
}
