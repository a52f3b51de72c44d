/*
 * Refreshes the streaming fragment's UI after login, and does nothing once the fragment is no
 * longer attached to its activity.
 */
package unnamed;

/**
 * After a Facebook login: the main screen shows the logged-in user.
 */
public class LoginCompletedTask implements Runnable {

    public final LoginCallback callback;

    public LoginCompletedTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.fragment.isAdded()) {
            StreamingFragment.refreshUi(callback.fragment);
        }
    }
}
