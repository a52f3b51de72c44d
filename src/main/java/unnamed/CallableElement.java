package unnamed;

/** A callable program element, such as a property, as seen through reflection. */
public interface CallableElement {
}
