package unnamed;

/**
 * Adds no methods to BaseAdListener; serves as a distinct type name.
 */
public interface ExtendedAdListener extends BaseAdListener {
}
