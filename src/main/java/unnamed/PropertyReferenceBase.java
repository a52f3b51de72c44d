package unnamed;

/** A reference to a property, whose reflected element is computed once on first use. */
public abstract class PropertyReferenceBase implements CallableElement {
    private CallableElement reflected;

    public abstract CallableElement computeReflected();

    public CallableElement getReflectedProperty() {
        if (reflected == null) {
            reflected = computeReflected();
        }
        if (reflected == this) {
            // No reflection library supplies a richer element than the reference itself.
            throw new UnsupportedOperationException("Property reflection is not available");
        }
        return reflected;
    }
}
