package unnamed;

/**
 * Abstract type parameterised by a containing type bounded by DefaultInstance and a value type. It
 * declares no members.
 */
public abstract class GeneratedExtension<ContainingType extends DefaultInstance, Type> {
}
