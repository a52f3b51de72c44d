package unnamed;

/**
 * A callback told when a test completes.
 */
public interface CompletionListener {
  /**
   * Called on completion.
   */
  void onComplete();
}
