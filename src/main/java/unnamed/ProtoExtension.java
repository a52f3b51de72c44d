package unnamed;

import com.google.protobuf.MessageLite;

/**
 * Abstract and empty; it only restricts ContainingType to MessageLite subtypes.
 */
public abstract class ProtoExtension<
    ContainingType extends MessageLite, Type>
    extends GeneratedExtension<ContainingType, Type> {}
