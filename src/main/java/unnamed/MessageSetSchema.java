/*
 * Implements the Schema operations for protobuf messages in the MessageSet wire format, where each
 * extension is carried in a group of field 1 that holds a type id in field 2 and a
 * length-delimited message in field 3. Equality, hashing, size and merging combine the unknown
 * fields from unknownFieldSchema with the extension FieldSet from extensionSchema, and use the
 * extensions only when the default instance had them at construction. writeTo emits one item per
 * extension and then the unknown fields in MessageSet form. Parsing works in two ways:
 * mergeFromBytes decodes a byte array with ArrayDecoders, and mergeFromStream calls
 * parseMessageSetItem in a loop over a Reader. Both put items whose type id is known into the
 * extensions and keep items with unknown ids as unknown fields.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.WireFormat;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * Schema for messages using the MessageSet wire format.
 */
public final class MessageSetSchema<T> implements Schema<T> {
    public final ExtensionSchema<?> extensionSchema;
    public final UnknownFieldSchema<?, ?> unknownFieldSchema;
    /**
     * Set once from the default instance. When false, mergeFrom, getSerializedSize, equals and
     * hashCode ignore extensions, while isInitialized, writeTo and parsing still use them.
     */
    public final boolean hasExtensions;
    public final MessageLite defaultInstance;

    public MessageSetSchema(UnknownFieldSchema<?, ?> unknownFieldSchema, ExtensionSchema<?> extensionSchema, MessageLite defaultInstance) {
        this.unknownFieldSchema = unknownFieldSchema;
        this.hasExtensions = extensionSchema.hasExtensions(defaultInstance);
        this.extensionSchema = extensionSchema;
        this.defaultInstance = defaultInstance;
    }

    @Override
    public void mergeFrom(T message, T other) {
        // Unknown fields are merged first; getMutableExtensions on message is called only when
        // other has at least one extension.
        SchemaUtil.mergeUnknownFields(this.unknownFieldSchema, message, other);

        if (this.hasExtensions) {
            ExtensionSchema schema = this.extensionSchema;
            FieldSet fieldSet = schema.getExtensions(other);
            if (!fieldSet.isEmpty()) {
                schema.getMutableExtensions(message).mergeFrom(fieldSet);
            }
        }
    }

    /**
     * A MessageSet is initialized when all of its extensions are.
     */
    @Override
    public final boolean isInitialized(T message) {
        FieldSet<?> extensions = extensionSchema.getExtensions(message);
        return extensions.isInitialized();
    }

    @Override
    public int getSerializedSize(T message) {
        UnknownFieldSchema<?, ?> schema = this.unknownFieldSchema;
        // Unknown fields are sized in MessageSet form, not as ordinary fields, so the size matches
        // what writeTo emits.
        int size = ((UnknownFieldSchema) schema).getSerializedSizeAsMessageSet(schema.toMessage(message));
        if (this.hasExtensions) {
            size += extensionSchema.getExtensions(message).getMessageSetSerializedSize();
        }
        return size;
    }

    @Override
    public boolean equals(T message, T other) {
        // The unknown-field objects are compared first and a mismatch returns false at once;
        // extensions are compared only when the schema has them.
        Object messageUnknown = unknownFieldSchema.toMessage(message);
        Object otherUnknown = unknownFieldSchema.toMessage(other);
        if (!messageUnknown.equals(otherUnknown)) {
            return false;
        }

        if (hasExtensions) {
            FieldSet<?> extensions1 = extensionSchema.getExtensions(message);
            FieldSet<?> extensions2 = extensionSchema.getExtensions(other);
            return extensions1.equals(extensions2);
        }

        return true;
    }

    @Override
    public int hashCode(T message) {
        int hashCode = unknownFieldSchema.toMessage(message).hashCode();
        if (hasExtensions) {
            // Combines the two hashes as 53 * unknown + extensions; for example, hashes 1 and 2
            // give 55.
            return (53 * hashCode) + extensionSchema.getExtensions(message).hashCode();
        }
        return hashCode;
    }

    @Override
    public T newInstance() {
        // Builds a new empty message of the default instance's type with buildPartial, which skips
        // the check for required fields.
        return (T) this.defaultInstance.newBuilderForType().buildPartial();
    }

    @Override
    public void writeTo(T message, Writer writer) throws IOException {
        // A MessageSet item can carry only one message, so every extension must be a singular,
        // unpacked message field; any other kind fails with IllegalStateException.
        Iterator<? extends Map.Entry<?, Object>> iterator = extensionSchema.getExtensions(message).iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, Object> entry = iterator.next();
            FieldSet.FieldDescriptor item = (FieldSet.FieldDescriptor) entry.getKey();
            if (item.getLiteJavaType() != WireFormat.JavaType.MESSAGE
                    || item.isRepeated()
                    || item.isPacked()) {
                throw new IllegalStateException("Found invalid MessageSet item.");
            }

            // A lazy extension is written from its stored bytes without being parsed. Both
            // branches require writer to be a CodedOutputStreamWriter, because the cast throws
            // ClassCastException for any other writer.
            if (entry instanceof LazyField.LazyEntry) {
                int fieldNumber = item.getNumber();
                ByteString byteStringValue = ((LazyField) ((LazyField.LazyEntry) entry).entry.getValue()).toByteString();
                CodedOutputStreamWriter outputWriter = (CodedOutputStreamWriter) writer;
                outputWriter.writeRawMessageSetItem(fieldNumber, byteStringValue);
            } else {
                int fieldNumber = item.getNumber();
                Object value = entry.getValue();
                CodedOutputStreamWriter outputWriter = (CodedOutputStreamWriter) writer;
                outputWriter.writeMessageSetItem(fieldNumber, value);
            }
        }
        // Unknown fields are written after all extensions, in MessageSet form.
        UnknownFieldSchema<?, ?> schema = this.unknownFieldSchema;
        ((UnknownFieldSchema) schema).writeAsMessageSetTo(schema.toMessage(message), writer);
    }

    @Override
    public void mergeFromBytes(T message, byte[] data, int position, int limit, Registers registers) throws IOException {
        // The message must be an extendable GeneratedMessageLite. The shared empty unknown-field
        // set is replaced with a new one first, so stored fields go into a set owned by this
        // message.
        GeneratedMessageLite liteMessage = (GeneratedMessageLite) message;
        UnknownFieldSetLite unknownFields = liteMessage.unknownFields;
        if (unknownFields == UnknownFieldSetLite.DEFAULT_INSTANCE) {
            unknownFields = UnknownFieldSetLite.newInstance();
            liteMessage.unknownFields = unknownFields;
        }

        FieldSet extensions = ((GeneratedMessageLite.ExtendableMessage) message).ensureExtensionsAreMutable();

        GeneratedMessageLite.GeneratedExtension extension = null;
        while (position < limit) {
            position = ArrayDecoders.decodeVarint32(data, position, registers);
            int tag = registers.intValue;
            // Tag 11 (1 << 3 | 3) starts the group of one item. The inner loop reads the item's
            // fields until the end-group tag 12 (1 << 3 | 4).
            if (tag == 11) {
                int typeId = 0;
                ByteString byteString = null;
                while (position < limit) {
                    position = ArrayDecoders.decodeVarint32(data, position, registers);
                    tag = registers.intValue;
                    int fieldNumber = tag >>> 3;
                    int wireType = tag & 7;
                    switch (fieldNumber) {
                        case 2:
                            // Field 2 with varint wire type is the type id, which is looked up in
                            // the registry; tag 16 splits into field 2 and wire type 0.
                            if (wireType == 0) {
                                position = ArrayDecoders.decodeVarint32(data, position, registers);
                                typeId = registers.intValue;
                                extension = (GeneratedMessageLite.GeneratedExtension) extensionSchema.findExtensionByNumber(registers.extensionRegistry, defaultInstance, typeId);
                                continue;
                            }
                            break;
                        case 3:
                            if (extension != null) {
                                // A known extension's payload is parsed into the message's
                                // extensions.
                                position = ArrayDecoders.decodeBytes(data, position, registers);
                                extensionSchema.parseLengthPrefixedMessageSetItem((ByteString) registers.objectValue, extension, registers.extensionRegistry, extensions);
                                continue;
                            }
                            // With no known extension, a length-delimited payload (tag 26) is kept
                            // raw and stored as an unknown field after the item ends.
                            if (wireType == 2) {
                                position = ArrayDecoders.decodeBytes(data, position, registers);
                                byteString = (ByteString) registers.objectValue;
                                continue;
                            }
                            break;
                        default: break;
                    }

                    // Tag 12 ends the item; any other field is skipped.
                    if (tag == 12) {
                        break;
                    }

                    position = ArrayDecoders.skipField(tag, data, position, limit, registers);
                }

                if (byteString != null) {
                    // The raw payload is stored as an unknown length-delimited field numbered by
                    // the type id; type id 5 gives the tag 5 << 3 | 2 = 42.
                    int fullTag = (typeId << 3) | 2;
                    unknownFields.storeField(fullTag, byteString);
                }
            } else if ((tag & 7) == 2) {
                int fieldNumber = tag >>> 3;
                extension = (GeneratedMessageLite.GeneratedExtension) extensionSchema.findExtensionByNumber(registers.extensionRegistry, this.defaultInstance, fieldNumber);
                if (extension != null) {
                    // A known extension is parsed into the message's extensions.
                    position = ArrayDecoders.decodeBytes(data, position, registers);
                    extensionSchema.parseLengthPrefixedMessageSetItem((ByteString) registers.objectValue, extension, registers.extensionRegistry, extensions);
                    continue;
                }
                position = ArrayDecoders.decodeUnknownField(tag, data, position, limit, unknownFields, registers);
            } else {
                position = ArrayDecoders.skipField(tag, data, position, limit, registers);
            }
        }

        // Decoding must stop exactly at limit; a position past it means the last field ran beyond
        // the buffer, so parsing fails.
        if (position != limit) {
            throw InvalidProtocolBufferException.parseFailure();
        }
    }

    @Override
    public void mergeFromStream(T message, Reader reader, ExtensionRegistryLite registry) throws IOException {
        UnknownFieldSchema schema = this.unknownFieldSchema;
        ExtensionSchema extensionSchema = this.extensionSchema;
        // The unknown-field builder is taken from the message and put back in finally, so fields
        // parsed before an exception are kept. The loop ends at end of input (field number
        // Integer.MAX_VALUE) or when parseMessageSetItem returns false.
        Object unknownFields = schema.getBuilderFromMessage(message);
        FieldSet extensions = extensionSchema.getMutableExtensions(message);
        try {
            while (reader.getFieldNumber() != Integer.MAX_VALUE
                    && parseMessageSetItem(reader, registry, extensionSchema, extensions, schema, unknownFields)) {
            }
        } finally {
            ((UnknownFieldSchema) schema).putBuilder((Object) message, unknownFields);
        }
    }


    /**
     * Parses a single field of a MessageSet.
     */
    public final <UT, UB, ET extends FieldSet.FieldDescriptor<ET>> boolean parseMessageSetItem(
            Reader reader,
            ExtensionRegistryLite registry, ExtensionSchema<ET> extensionSchema,
            FieldSet<ET> fieldSet, UnknownFieldSchema<UT, UB> unknownFieldSchema, UB unknownFields) throws IOException {
        // A complete item returns true. For a plain field it returns what merging or skipping
        // returned, so a false from the reader ends the loop in mergeFromStream.
        int typeId;
        {
            int tag = reader.getTag();
            switch (tag) {
                case 11: {
                    typeId = 0;
                    Object extension = null;
                    ByteString rawBytes = null;
                    while (true) {
                        int fieldNumber = reader.getFieldNumber();
                        if (fieldNumber == Integer.MAX_VALUE) {
                            break;
                        }

                        tag = reader.getTag();
                        // Tag 16 is field 2 as a varint (the type id) and tag 26 is field 3
                        // length-delimited (the payload); they can come in either order, and both
                        // orders are handled.
                        if (tag == 16) {
                            typeId = reader.readUInt32();
                            extension = extensionSchema.findExtensionByNumber(registry, this.defaultInstance, typeId);
                        } else if (tag == 26) {
                            if (extension != null) {
                                extensionSchema.parseMessageSetItem(reader, extension, registry, fieldSet);
                            } else {
                                // Type id not known yet; keep the raw bytes until the item ends.
                                rawBytes = reader.readBytes();
                            }
                        } else {
                            // A false from skipField marks the end of the group and leaves the
                            // loop.
                            boolean skipped = reader.skipField();
                            if (!skipped) {
                              break;
                            }
                        }
                    }

                    // The item must end with the end-group tag 12; otherwise parsing fails with
                    // invalidEndTag.
                    tag = reader.getTag();
                    if (tag != 12) {
                        throw InvalidProtocolBufferException.invalidEndTag();
                    }

                    // A payload read before its type id is parsed now if that id proved known;
                    // otherwise it is kept as unknown bytes under the type id.
                    if (rawBytes != null) {
                        if (extension != null) {
                            extensionSchema.parseLengthPrefixedMessageSetItem(rawBytes, extension, registry, fieldSet);
                        } else {
                            unknownFieldSchema.addBytes(unknownFields, typeId, rawBytes);
                        }
                    }
                    return true;
                }
                default:
                    break;
            }

            // Outside a group, only length-delimited fields can be extensions, and they are looked
            // up by field number; any other field is skipped.
            int wireType = tag & 7;
            if (wireType == 2) {
                int fieldNumber = tag >>> 3;
                Object extension = extensionSchema.findExtensionByNumber(registry, this.defaultInstance, fieldNumber);
                if (extension != null) {
                    extensionSchema.parseMessageSetItem(reader, extension, registry, fieldSet);
                    return true;
                }

                return unknownFieldSchema.mergeFrom(unknownFields, reader);
            }

            return reader.skipField();
        }
    }

    /**
     * Makes the unknown fields and the extensions immutable.
     */
    @Override
    public void makeImmutable(T message) {
        unknownFieldSchema.makeImmutable(message);
        extensionSchema.makeImmutable(message);
    }
}
