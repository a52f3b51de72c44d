/*
 * Interface whose get and invoke read the property from a receiver, and whose descriptor gives the
 * getter.
 */
package unnamed;

/** A read-only property of a receiver of some type. */
public interface ReadableProperty extends CallableElement {
    Object get(Object receiver);

    Object invoke(Object receiver);

    Descriptor descriptor();

    /** The property's getter. */
    interface Descriptor {
        Object call(Object receiver);
    }
}
