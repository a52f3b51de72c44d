/*
 * Gives lite messages a shared unknown-field default and gives extendable ones a FieldSet of
 * extension values. Extensions start as the frozen shared empty set and are copied on the first
 * write. ExtensionDescriptor supplies FieldSet with the number, repeated flag and Java type it
 * uses for ordering, merging and initialization checks, and GeneratedExtension pairs a descriptor
 * with the containing and value default instances.
 */
package unnamed;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.MessageLite;
import com.google.protobuf.WireFormat;

/**
 * Base of lite messages: keeps the fields parsing did not recognize.
 */
@SuppressWarnings("rawtypes")
public abstract class GeneratedMessageLite extends AbstractMessageLite {
    public UnknownFieldSetLite unknownFields = UnknownFieldSetLite.DEFAULT_INSTANCE;

    /**
     * A message that can carry extensions.
     */
    public abstract static class ExtendableMessage extends GeneratedMessageLite {
        /**
         * Starts as the shared immutable empty set, so writes must go through the set that
         * ensureExtensionsAreMutable returns.
         */
        public FieldSet<ExtensionDescriptor> extensions = FieldSet.emptySet();

        public FieldSet<ExtensionDescriptor> ensureExtensionsAreMutable() {
            if (extensions.isImmutable) {
                // Copy-on-write: the mutable clone replaces the field, so later calls return it
                // without copying again. A set frozen by makeImmutable is copied the same way.
                extensions = extensions.clone();
            }
            return extensions;
        }
    }

    public static final class ExtensionDescriptor implements FieldSet.FieldDescriptor<ExtensionDescriptor> {
        public final int number;
        public final WireFormat.FieldType type;
        public final boolean isRepeated;
        public final boolean isPacked;

        public ExtensionDescriptor(int number, WireFormat.FieldType type, boolean isRepeated, boolean isPacked) {
            this.number = number;
            this.type = type;
            this.isRepeated = isRepeated;
            this.isPacked = isPacked;
        }

        @Override
        public int getNumber() {
            return number;
        }

        @Override
        public WireFormat.JavaType getLiteJavaType() {
            // Maps FieldType to JavaType, for example a message or group type to MESSAGE, the case
            // FieldSet merges and checks for initialization.
            return type.getJavaType();
        }

        @Override
        public boolean isRepeated() {
            return isRepeated;
        }

        @Override
        public boolean isPacked() {
            return isPacked;
        }
    }

    /**
     * An extension of ContainingType whose value is a message like messageDefaultInstance.
     */
    public static class GeneratedExtension<ContainingType extends MessageLite, Type>
            extends unnamed.GeneratedExtension<ContainingType, Type> {
        public final ContainingType containingTypeDefaultInstance;
        public final MessageLite messageDefaultInstance;
        public final ExtensionDescriptor descriptor;

        public GeneratedExtension(ContainingType containingTypeDefaultInstance, MessageLite messageDefaultInstance,
                ExtensionDescriptor descriptor) {
            this.containingTypeDefaultInstance = containingTypeDefaultInstance;
            this.messageDefaultInstance = messageDefaultInstance;
            this.descriptor = descriptor;
        }

        public int getNumber() {
            return descriptor.getNumber();
        }

        public MessageLite getMessageDefaultInstance() {
            return messageDefaultInstance;
        }
    }
}
