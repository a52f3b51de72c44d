/*
 * Holds minimal descriptor classes: a message type known only by its full name, and a field
 * descriptor. The field descriptor gives FieldSet the field's number, wire type, repetition and
 * Java type.
 */
package unnamed;

import com.google.protobuf.WireFormat;

/**
 * Descriptions of message types and their fields.
 */
public final class ProtoDescriptors {

    public static final class MessageDescriptor {
        public final String fullName;

        public MessageDescriptor(String fullName) {
            this.fullName = fullName;
        }
    }

    /**
     * A field as declared: its number.
     */
    public static final class FieldProto {
        public final int number;

        public FieldProto(int number) {
            this.number = number;
        }
    }

    /**
     * FieldSet sees each field through this descriptor, and the field number is kept inside a
     * FieldProto wrapper.
     */
    public static final class FieldDescriptor implements FieldSet.FieldDescriptor<FieldDescriptor> {
        public final FieldProto proto;
        public final WireFormat.FieldType type;
        public final boolean isRepeated;
        /** Whether the field's file asks for strings to be checked as UTF-8. */
        public final boolean enforceUtf8;

        public FieldDescriptor(int number, WireFormat.FieldType type, boolean isRepeated, boolean enforceUtf8) {
            this.proto = new FieldProto(number);
            this.type = type;
            this.isRepeated = isRepeated;
            this.enforceUtf8 = enforceUtf8;
        }

        /**
         * Only STRING fields are checked. A BYTES field with enforceUtf8 set still returns false
         * here.
         */
        public boolean needsUtf8Check() {
            return type == WireFormat.FieldType.STRING && enforceUtf8;
        }

        @Override
        public int getNumber() {
            return proto.number;
        }

        @Override
        public WireFormat.JavaType getLiteJavaType() {
            // The Java type follows from the wire type; for example, SINT32 and FIXED32 both give
            // INT.
            return type.getJavaType();
        }

        @Override
        public boolean isRepeated() {
            return isRepeated;
        }

        @Override
        public boolean isPacked() {
            // Packed encoding is never reported, so repeated fields are always treated as
            // unpacked.
            return false;
        }
    }
}
