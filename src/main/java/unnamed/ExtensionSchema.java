package unnamed;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import java.io.IOException;

/**
 * Reaches the extensions of GeneratedMessageLite.ExtendableMessage messages.
 */
@SuppressWarnings("unchecked")
public class ExtensionSchema<T extends FieldSet.FieldDescriptor<T>> {

    public boolean hasExtensions(MessageLite defaultInstance) {
        return defaultInstance instanceof GeneratedMessageLite.ExtendableMessage;
    }

    public FieldSet<T> getExtensions(Object message) {
        return (FieldSet<T>) ((GeneratedMessageLite.ExtendableMessage) message).extensions;
    }

    public FieldSet<T> getMutableExtensions(Object message) {
        return (FieldSet<T>) ((GeneratedMessageLite.ExtendableMessage) message).ensureExtensionsAreMutable();
    }

    public Object findExtensionByNumber(ExtensionRegistryLite registry, MessageLite defaultInstance, int number) {
        return registry.findLiteExtensionByNumber(defaultInstance, number);
    }

    public void parseMessageSetItem(Reader reader, Object extension, ExtensionRegistryLite registry, FieldSet<T> extensions)
            throws IOException {
        parseLengthPrefixedMessageSetItem(reader.readBytes(), extension, registry, extensions);
    }

    /**
     * Parses the item's message and sets it as the extension's value.
     */
    public void parseLengthPrefixedMessageSetItem(ByteString data, Object extension, ExtensionRegistryLite registry,
            FieldSet<T> extensions) throws IOException {
        GeneratedMessageLite.GeneratedExtension<?, ?> generated = (GeneratedMessageLite.GeneratedExtension<?, ?>) extension;
        MessageLite value = generated.getMessageDefaultInstance().getParserForType().parsePartialFrom(data);
        extensions.setField((T) generated.descriptor, value);
    }

    public void makeImmutable(Object message) {
        getExtensions(message).makeImmutable();
    }
}
