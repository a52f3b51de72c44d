package unnamed;

/**
 * Abstract and empty; it only restricts ContainingType to DefaultInstance subtypes.
 */
public abstract class ProtoExtension<
    ContainingType extends DefaultInstance, Type>
    extends GeneratedExtension<ContainingType, Type> {}
