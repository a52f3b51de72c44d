package unnamed;

/**
 * Told when a measurement completes.
 */
public abstract class StreamMessage {
    public abstract void onComplete();
}
