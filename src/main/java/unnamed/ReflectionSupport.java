/*
 * registerProperty returns its argument unchanged. view wraps a reference so that get, invoke and
 * the descriptor's call all read through that reference's get.
 */
package unnamed;

/** Where property references register; without a reflection library each stands for itself. */
public final class ReflectionSupport {

    public static ReadableProperty registerProperty(ReadableProperty property) {
        return property;
    }

    /** The reflected view of a property reference: its getter reads through the reference. */
    static ReadableProperty view(final ReadableProperty property) {
        return new ReadableProperty() {
            @Override
            public Object get(Object receiver) {
                return property.get(receiver);
            }

            @Override
            public Object invoke(Object receiver) {
                // invoke also goes to get, so both paths of the view give the same value.
                return property.get(receiver);
            }

            @Override
            public Descriptor descriptor() {
                // The descriptor is a method reference to get, so descriptor().call(r) equals
                // property.get(r).
                return property::get;
            }
        };
    }
}
