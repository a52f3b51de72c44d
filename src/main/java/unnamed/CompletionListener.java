package unnamed;

/**
 * A callback receiving an exception and a result.
 */
public interface CompletionListener<T> {
  /**
   * Called on completion.
   *
   * @param e the exception
   * @param r the result
   */
  void onComplete(Exception e, T r);
}
