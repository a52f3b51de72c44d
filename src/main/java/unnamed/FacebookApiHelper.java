package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cyledex.screenstream.service.ScreenStreamService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The Facebook account of the app: the logged-in user's name and picture, and live videos made on the user's
 * timeline, a page or a group (Graph API POST /{id}/live_videos), with the title, description and privacy set.
 */
public final class FacebookApiHelper {

    public static String profileImageUrl;
    public static String displayName;

    public static boolean isLoggedIn() {
        return AccessToken.c() != null;
    }

    // Creates a live video now on the target id; the callback gets its stream URL. Privacy applies to the timeline.
    public static void startLiveVideo(ScreenStreamService service, AccessToken token, String id,
            GraphRequest.e callback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
        JSONObject params = new JSONObject();
        try {
            params.put("status", "LIVE_NOW");
            params.put("title", prefs.getString("facebook_title_value", ""));
            params.put("description", prefs.getString("facebook_description_value", ""));
            if (id.equals(token.i)) {
                params.put("privacy", new JSONObject().put("value",
                        prefs.getString("facebook_privacy_level_value", "EVERYONE")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GraphRequest.newPostRequest(token, "/" + id + "/live_videos", params, callback).c();
    }

    // Asks the user for the group publishing permission; the listener gets the login result.
    public static void requestPublishPermission(Activity activity, CallbackManager callbackManager,
            FacebookCallback<LoginResult> listener) {
        LoginManager.getInstance().registerCallback(callbackManager, listener);
        LoginManager.getInstance().logInWithPublishPermissions(activity,
                Collections.singletonList("publish_to_groups"));
    }
}
