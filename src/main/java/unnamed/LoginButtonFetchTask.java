/*
 * Calls s.a(appId, false) on whichever thread runs this task, then uses runOnUiThread on the
 * object from LoginButton.a(button) to pass the button and that result to LoginButton.a.
 */
package unnamed;

import com.facebook.login.widget.LoginButton;

public class LoginButtonFetchTask implements Runnable{

    public final LoginButton button;
    public final String appId;

    public LoginButtonFetchTask(LoginButton loginButton, String appId) {
        this.button = loginButton;
        this.appId = appId;
    }

    @Override
    public void run() {
        final com.facebook.internal.r settings = com.facebook.internal.s.a(appId, false);
        LoginButton.a(this.button).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginButton.a(button, settings);
            }
        });
    }
}
