/*
 * Mutable out-parameters: decoding writes intValue, longValue or objectValue here, and the
 * extension registry is carried along with them.
 */
package unnamed;

/**
 * Values the ArrayDecoders methods decode, beside the new position they return.
 */
public final class Registers {
    public int intValue;
    public long longValue;
    public Object objectValue;
    public final ExtensionRegistryLite extensionRegistry;

    public Registers(ExtensionRegistryLite extensionRegistry) {
        this.extensionRegistry = extensionRegistry;
    }
}
