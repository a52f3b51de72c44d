/*
 * Serves as the base for measurements that announce completion: listeners register before finish,
 * and finish notifies each one and then drops it.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps a measurement's completion listeners and tells them when it finishes.
 */
public abstract class CheckTaskBase implements Measurement, FinishListenable {
    /**
     * Copy-on-write lets finish remove listeners while it iterates, because the loop walks a
     * snapshot of the list.
     */
    public final List<FinishListener> completionListeners = new CopyOnWriteArrayList<>();
    public volatile boolean finished;

    public void addListener(FinishListener listener) {
        completionListeners.add(listener);
    }

    @Override
    public void addFinishListener(FinishListener listener) {
        addListener(listener);
    }

    @Override
    public void removeFinishListener(FinishListener listener) {
        completionListeners.remove(listener);
    }

    public void reset() {
        finished = false;
    }

    /**
     * Marks the measurement finished and tells each listener once.
     */
    public void finish() {
        // The flag is set before notifying, so a listener reading finished sees true; listeners
        // added afterwards are never called, even after reset.
        finished = true;
        for (FinishListener listener : completionListeners) {
            completionListeners.remove(listener);
            listener.onComplete();
        }
    }

    @Override
    public int getResultCount() {
        return 0;
    }
}
