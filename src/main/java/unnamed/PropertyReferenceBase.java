/*
 * getProperty caches the reflected element on first call; subclasses supply it through
 * computeReflected.
 */
package unnamed;

/**
 * A reference to a property, whose reflected element is computed once on first use. A reference that
 * stands for itself is seen through a view whose getter reads the property through the reference.
 */
public abstract class PropertyReferenceBase implements CallableElement {
    private CallableElement reflected;

    public abstract CallableElement computeReflected();

    public CallableElement getReflectedProperty() {
        // A null from computeReflected leaves the cache empty, so the next call computes it again.
        if (reflected == null) {
            CallableElement element = computeReflected();
            // The cast needs this reference to be a ReadableProperty, or a ClassCastException is
            // thrown.
            reflected = element == this ? ReflectionSupport.view((ReadableProperty) this) : element;
        }
        return reflected;
    }
}
