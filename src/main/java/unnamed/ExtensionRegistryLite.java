package unnamed;

import com.google.protobuf.MessageLite;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * The known extensions, by containing type's default instance and field number.
 */
public final class ExtensionRegistryLite {
    public final Map<MessageLite, Map<Integer, GeneratedMessageLite.GeneratedExtension<?, ?>>> extensionsByNumber =
            new IdentityHashMap<>();

    public void add(GeneratedMessageLite.GeneratedExtension<?, ?> extension) {
        extensionsByNumber.computeIfAbsent(extension.containingTypeDefaultInstance, k -> new HashMap<>())
                .put(extension.getNumber(), extension);
    }

    public GeneratedMessageLite.GeneratedExtension<?, ?> findLiteExtensionByNumber(MessageLite containingTypeDefaultInstance, int fieldNumber) {
        Map<Integer, GeneratedMessageLite.GeneratedExtension<?, ?>> byNumber = extensionsByNumber.get(containingTypeDefaultInstance);
        return byNumber == null ? null : byNumber.get(fieldNumber);
    }
}
