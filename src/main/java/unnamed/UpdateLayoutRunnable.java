/*
 * Refreshes the streaming fragment's options menu and views, and does nothing once the fragment
 * has no activity.
 */
package unnamed;

/** Rebuilds the main screen's menu and status views for the service's current state. */
public class UpdateLayoutRunnable implements Runnable {
    public final StreamingFragment fragment;

    public UpdateLayoutRunnable(StreamingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Null when the fragment is not attached to an activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().invalidateOptionsMenu();
            StreamingFragment.refreshUi(fragment);
        }
    }
}
