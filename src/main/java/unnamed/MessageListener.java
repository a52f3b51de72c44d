package unnamed;

/**
 * Callbacks for the start and stop of a stream message.
 */
public interface MessageListener {

    void onStarted(StreamMessage message);

    void onStopped(StreamMessage message);

}
