/*
 * Adapts a FieldSet keyed by field descriptors to the FieldAccessor interface so the parser can
 * read and write fields of an extension set. Setters write straight into the wrapped set and
 * return this for chaining, while the three parse methods build a sub-message from the field
 * type's default instance, read it from a group, a length-delimited message or raw bytes, and
 * return it without storing it. findExtension resolves an extension by the pair of extended
 * message type and field number.
 */
package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.Message;
import java.io.IOException;

public class ExtensionFieldSet implements FieldAccessor {

    public final FieldSet<ProtoDescriptors.FieldDescriptor> fields;

    public ExtensionFieldSet(final FieldSet<ProtoDescriptors.FieldDescriptor> fields) {
        this.fields = fields;
    }

    @Override
    public FullExtensionRegistry.ExtensionInfo findExtension(final FullExtensionRegistry extensionRegistry,
            final ProtoDescriptors.MessageDescriptor extendee, final int fieldNumber) {
        // Lookup is by a FieldKey of extendee and number, so an extension registered for another
        // message type with the same number is not found.
        return extensionRegistry.extensionsByNumber.get(new FullExtensionRegistry.FieldKey(extendee, fieldNumber));
    }

    @Override
    public FieldAccessor addRepeatedField(final ProtoDescriptors.FieldDescriptor field, final Object value) {
        fields.addRepeatedField(field, value);
        return this;
    }

    // Reads the extension value encoded as a group.
    @Override
    public Object parsePartialFrom(final CodedInputStream cis, final ExtensionRegistryLite extensionRegistry,
            final ProtoDescriptors.FieldDescriptor field, final Message typeDefaultInstance)
            throws IOException {
        final Message.Builder subBuilder = typeDefaultInstance.newBuilderForType();
        // For a singular field an existing value is merged first, so a second occurrence on the
        // wire adds to the earlier message instead of replacing it; repeated fields start empty
        // because each occurrence is a separate element.
        if (!field.isRepeated()) {
            final Message originalMessage = (Message) this.fields.getField(field);
            if (null != originalMessage) {
                subBuilder.mergeFrom(originalMessage);
            }
        }
        // readGroup uses the field number to expect the matching end-group tag.
        cis.readGroup(field.proto.number, subBuilder, extensionRegistry);
        // buildPartial returns the message even when required fields are missing.
        return subBuilder.buildPartial();
    }

    @Override
    public boolean hasField(final ProtoDescriptors.FieldDescriptor field) {
        return this.fields.hasField(field);
    }

    @Override
    public FieldAccessor setField(final ProtoDescriptors.FieldDescriptor field, final Object value) {
        this.fields.setField(field, value);
        return this;
    }

    @Override
    public Kind getKind() {
        return Kind.EXTENSION_SET;
    }

    // UTF-8 validation mode used when reading string fields.
    @Override
    public WireFormatRules.Utf8Validation getUtf8Validation(final ProtoDescriptors.FieldDescriptor field) {
        return field.needsUtf8Check() ? WireFormatRules.Utf8Validation.STRICT : WireFormatRules.Utf8Validation.LOOSE;
    }

    @Override
    public Object parseFrom(final CodedInputStream cis, final ExtensionRegistryLite extensionRegistry,
            final ProtoDescriptors.FieldDescriptor field, final Message typeDefaultInstance)
            throws IOException {
        final Message.Builder subBuilder = typeDefaultInstance.newBuilderForType();
        if (!field.isRepeated()) {
            final Message originalMessage = (Message) this.fields.getField(field);
            if (null != originalMessage) {
                subBuilder.mergeFrom(originalMessage);
            }
        }
        cis.readMessage(subBuilder, extensionRegistry);
        return subBuilder.buildPartial();
    }

    @Override
    public Object parseFromBytes(final ByteString bytes, final ExtensionRegistryLite extensionRegistry,
            final ProtoDescriptors.FieldDescriptor field, final Message typeDefaultInstance)
            throws IOException {
        final Message.Builder subBuilder = typeDefaultInstance.newBuilderForType();
        if (!field.isRepeated()) {
            final Message originalMessage = (Message) this.fields.getField(field);
            if (null != originalMessage) {
                subBuilder.mergeFrom(originalMessage);
            }
        }
        subBuilder.mergeFrom(bytes, extensionRegistry);
        return subBuilder.buildPartial();
    }
}
