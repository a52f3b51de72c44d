package unnamed;

/**
 * A connection that wraps another one.
 */
public interface DelegateHolder {
}
