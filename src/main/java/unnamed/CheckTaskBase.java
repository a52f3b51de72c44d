package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a measurement's completion listeners and tells them when it finishes.
 */
public abstract class CheckTaskBase implements Measurement, MessageListener {
    public final List<StreamMessage> completionListeners = new CopyOnWriteArrayList<>();
    public volatile boolean finished;

    public void addListener(StreamMessage listener) {
        completionListeners.add(listener);
    }

    @Override
    public void onStarted(StreamMessage message) {
        addListener(message);
    }

    @Override
    public void onStopped(StreamMessage message) {
        completionListeners.remove(message);
    }

    public void reset() {
        finished = false;
    }

    /**
     * Marks the measurement finished and tells each listener once.
     */
    public void finish() {
        finished = true;
        for (StreamMessage listener : completionListeners) {
            completionListeners.remove(listener);
            listener.onComplete();
        }
    }

    @Override
    public int getResultCount() {
        return 0;
    }
}
