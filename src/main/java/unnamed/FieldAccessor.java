/*
 * Declares what a parser needs for one message: extension lookup by extendee and field number,
 * storing values singly or as repeated entries, a presence check, per-field UTF-8 validation, and
 * reading message-typed values from a stream or from bytes.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Message;
import java.io.IOException;

/**
 * Where a parser puts the fields it reads, and how it reads message-typed ones.
 */
public interface FieldAccessor {
    /**
     * Kind has one constant, so getKind has a single value to return.
     */
    enum Kind {
        EXTENSION_SET
    }

    FullExtensionRegistry.ExtensionInfo findExtension(FullExtensionRegistry extensionRegistry,
            ProtoDescriptors.MessageDescriptor extendee, int fieldNumber);

    /**
     * Returns a FieldAccessor, like setField, so calls can be chained.
     */
    FieldAccessor addRepeatedField(ProtoDescriptors.FieldDescriptor field, Object value);

    Object parsePartialFrom(CodedInputStream cis, ExtensionRegistryLite extensionRegistry,
            ProtoDescriptors.FieldDescriptor field, Message typeDefaultInstance) throws IOException;

    boolean hasField(ProtoDescriptors.FieldDescriptor field);

    FieldAccessor setField(ProtoDescriptors.FieldDescriptor field, Object value);

    Kind getKind();

    WireFormatRules.Utf8Validation getUtf8Validation(ProtoDescriptors.FieldDescriptor field);

    /**
     * The stream and byte forms take the same registry, field and default instance.
     */
    Object parseFrom(CodedInputStream cis, ExtensionRegistryLite extensionRegistry,
            ProtoDescriptors.FieldDescriptor field, Message typeDefaultInstance) throws IOException;

    Object parseFromBytes(ByteString bytes, ExtensionRegistryLite extensionRegistry,
            ProtoDescriptors.FieldDescriptor field, Message typeDefaultInstance) throws IOException;
}
