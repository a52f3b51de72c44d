/*
 * Adapter that calls the handler's onChange on every visibility change, ignoring the value of the
 * visible flag.
 */
package unnamed;

public class VisibilityListener implements VisibilityChangeListener {
    public final ChangeHandler listener;

    public VisibilityListener(ChangeHandler listener) {
        this.listener = listener;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        listener.onChange();
    }
}
