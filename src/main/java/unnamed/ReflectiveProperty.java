/*
 * Implements a readable property reference whose descriptor comes from the reflected property;
 * computeReflected registers this object with ReflectionSupport and returns it, and invoke
 * delegates to get.
 */
package unnamed;

public abstract class ReflectiveProperty extends PropertyReferenceBase implements ReadableProperty {
    @Override
    public ReadableProperty.Descriptor descriptor() {
        return ((ReadableProperty)getReflectedProperty()).descriptor();
    }

    @Override
    public CallableElement computeReflected() {
        ReflectionSupport.registerProperty(this);
        return this;
    }

    @Override
    public Object invoke(Object receiver) {
        return this.get(receiver);
    }
}
