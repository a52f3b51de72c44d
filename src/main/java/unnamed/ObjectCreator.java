/*
 * Args.DEFAULT is one shared, empty Args instance for callers with nothing to pass.
 */
package unnamed;

/** Makes an object from the given arguments. */
public interface ObjectCreator {
    Object newInstance(Args args);

    final class Args {
        public static final Args DEFAULT = new Args();
    }
}
