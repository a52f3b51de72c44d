/*
 * Casts the argument to ObjectCreator and builds an instance with default arguments.
 */
package unnamed;

public final class InstanceFactory implements Factory {
    @Override
    public Object newInstance(Object creator) {
        return ((ObjectCreator) creator).newInstance(ObjectCreator.Args.DEFAULT);
    }
}
