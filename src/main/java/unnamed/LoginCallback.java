/*
 * Handles the result of a Facebook login started from StreamingFragment. On success it queues a
 * LoginCompletedTask for this callback. When the token's b does not contain publish_to_groups, it
 * also opens a new login session through ScreenStreamActivity with its shared sessionCallback.
 * Errors and cancellations are ignored.
 */
package unnamed;

import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.cyledex.screenstream.ScreenStreamActivity;

public class LoginCallback implements FacebookCallback {

  public final StreamingFragment fragment;

  public LoginCallback(StreamingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSuccess(Object result) {
    LoginResult loginResult = (LoginResult) result;

    LoginSession.runWhenLoggedIn(new LoginCompletedTask(this));

    AccessToken accessToken = loginResult.accessToken;
    if (accessToken != null &&
        !accessToken.b.contains("publish_to_groups")) {
      // publish permission missing: start a new login session
      LoginSession.startSession(
          ScreenStreamActivity.instance,
          ScreenStreamActivity.sessionCallback, null);
    }
  }

  @Override
  public void onError(ErrorReportException exception) {
  }

  @Override
  public void onCancel() {
  }
}
