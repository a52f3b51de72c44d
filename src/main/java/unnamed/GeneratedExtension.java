package unnamed;

import com.google.protobuf.MessageLite;

/**
 * Abstract type parameterised by a containing type bounded by MessageLite and a value type. It
 * declares no members.
 */
public abstract class GeneratedExtension<ContainingType extends MessageLite, Type> {
}
