/*
 * Stores the first completion and replays it. Callbacks added before completion are queued and run
 * once, in order; callbacks added after it run at once with the stored error and value. Later
 * complete calls are ignored. then chains a transformed result, and completeFrom makes this result
 * finish when the source does.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A result completed once, by complete or by following another result.
 */
public class PendingResult<T> implements ResultFuture<T> {
    private final ArrayList<Callback<T>> callbacks = new ArrayList<Callback<T>>();
    private boolean done;
    private Exception error;
    private T value;

    public void complete(Exception e, T result) {
        if (done) return;
        done = true;
        error = e;
        value = result;
        // done is already true here, so a callback that calls complete is ignored, and one that
        // calls setCallback runs at once instead of changing the list.
        for (Callback<T> callback : callbacks) callback.onResult(e, result);
        // Nothing is added to the list after done, so clearing just drops the references.
        callbacks.clear();
    }

    @Override
    public void setCallback(Callback<T> callback) {
        if (done) callback.onResult(error, value);
        else callbacks.add(callback);
    }

    /**
     * A result made from this one by the transform; a failure passes through.
     */
    public PendingResult<Object> then(final ResultTransform transform) {
        final PendingResult<Object> next = new PendingResult<Object>();
        setCallback((e, result) -> {
            // A failure skips the transform and passes the same exception on.
            if (e != null) next.complete(e, null);
            else next.complete(null, transform.apply(result));
        });
        return next;
    }

    public void completeFrom(ResultFuture<T> source) {
        // Whatever the source reports, error or value, becomes this result, unless this result has
        // already completed.
        source.setCallback(this::complete);
    }
}
