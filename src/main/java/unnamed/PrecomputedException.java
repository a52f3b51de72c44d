/*
 * Single shared instance of a reusable exception, created once when the class loads.
 */
package unnamed;

public final class PrecomputedException extends ReusableException {
  public static final PrecomputedException INSTANCE;

  static {
    PrecomputedException precomputedException = new PrecomputedException();
    INSTANCE = precomputedException;
    // Replaces the trace captured at construction with the shared constant, so INSTANCE carries no
    // frames from the class-loading site.
    precomputedException.setStackTrace(ReusableException.EMPTY_STACK_TRACE);
  }
}
