/*
 * Keeps the logged-in token and user id in static fields shared across the app, and offers two
 * entry points. runWhenLoggedIn refreshes those fields and the profile name and picture before
 * running a task. startSession starts a login that asks for publish permissions.
 */
package unnamed;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Facebook login session: the permissions the login button asks for, the logged-in token and user, the
 * profile load that follows a login, and a new login asking for the group publishing permission.
 */
public final class LoginSession {

    /**
     * Arrays.asList gives a fixed-size list, so startSession copies it before adding to it.
     */
    public static final List<String> publishPermissions = Arrays.asList("publish_video");

    public static AccessToken accessToken;
    public static String userId;

    // Takes the current token and loads the user's name and picture, then runs the task.
    public static void runWhenLoggedIn(final Runnable task) {
        accessToken = AccessToken.c();
        // Null whenever no token is held.
        userId = accessToken == null ? null : accessToken.i;
        GraphRequest.a(accessToken, "/me?fields=id,name,picture", new GraphRequest.e() {
            @Override
            public void a(FacebookResponse response) {
                // On an error the name and picture keep their earlier values, and the task still
                // runs.
                if (response.error == null) {
                    FacebookApiHelper.displayName = response.jsonObject.optString("name", null);
                    // The URL sits under picture.data.url; a missing picture object gives null.
                    FacebookApiHelper.profileImageUrl = response.jsonObject.optJSONObject("picture") == null ? null
                            : response.jsonObject.optJSONObject("picture").optJSONObject("data").optString("url", null);
                }
                task.run();
            }
        }).c();
    }

    // A new login from the activity that asks for the publish permissions and publish_to_groups; the result goes to
    // the callback given, else to the one registered.
    public static void startSession(Activity activity, FacebookCallback<LoginResult> callback, List<String> extra) {
        LoginManager manager = LoginManager.getInstance();
        if (callback != null) {
            // Registered on the activity's shared callback manager; a null callback leaves the
            // earlier registration in place.
            manager.registerCallback(com.cyledex.screenstream.ScreenStreamActivity.callbackManager, callback);
        }
        List<String> permissions = new ArrayList<>(publishPermissions);
        permissions.add("publish_to_groups");
        if (extra != null) {
            permissions.addAll(extra);
        }
        manager.logInWithPublishPermissions(activity, permissions);
    }
}
