/*
 * Keeps the Twitch sign-in state in static fields shared across the app. isLoggedIn restores a
 * saved AuthState when no token is held. setAuthState stores and persists an authorized state,
 * then fetches the user through get on a pool thread. The outcome goes to ingestCallback on the
 * main thread; that field is read only when the outcome arrives, so whichever callback is set at
 * that moment is called.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The Twitch account of the app: the sign-in state (saved as AUTH_STATE_TWITCH in "AuthStatePreference"), the
 * user's profile, channel and stream key, and the ingest list, from the Twitch web API (v5). The API's address is
 * the setting "twitch.api.url" (a system property), else api.twitch.tv.
 */
public final class TwitchApiHelper {


    public static AuthState authState;

    /**
     * Copied from the authorized AuthState by setAuthState. A non-null accessToken is what
     * isLoggedIn reports as signed in.
     */
    public static String accessToken;
    public static String refreshToken;
    public static Long expiresAt;
    public static String userId;
    public static String userName;
    public static String displayName;
    public static String profileImageUrl;
    public static String channel;
    public static String streamKey;

    public static JSONObject ingestsJson;

    public static IngestCallback ingestCallback;

    /** The outcome of a Twitch request: onSuccess or onError, both ending in onIngestsLoaded unless overridden. */
    public interface IngestCallback {

        /**
         * Both defaults end in onIngestsLoaded, so an implementation that overrides only that
         * method hears success and failure alike.
         */
        default void onSuccess() {
            onIngestsLoaded();
        }

        default void onError(String errorMsg) {
            onIngestsLoaded();
        }

        default void onIngestsLoaded() {
        }
    }

    // Signed in while an access token is held. Without one the saved state is read back, and its user loaded.
    public static boolean isLoggedIn(Context context) {
        if (accessToken == null) {
            SharedPreferences prefs = context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE);
            String authJson = prefs.getString("AUTH_STATE_TWITCH", null);
            // Cleared first, so an absent, empty or unparseable saved state leaves authState null
            // rather than a stale value.
            authState = null;
            if (!TextUtils.isEmpty(authJson)) {
                try {
                    authState = AuthState.jsonDeserialize(authJson);
                } catch (JSONException e) {
                    // unreadable: signed out
                }
            }
            // A saved but unauthorized state stays in authState without setting a token, so the
            // method returns false.
            if (authState != null && authState.isAuthorized()) {
                setAuthState(context, authState);
            }
        }
        // After a restored authorized state this is already true, because setAuthState assigns
        // accessToken before it starts the user fetch.
        return accessToken != null;
    }

    // Takes a sign-in's outcome: a refused one is reported as an error; a completed one is saved, its tokens held
    // and its user loaded. ingestCallback hears the outcome.
    public static void setAuthState(Context context, AuthState state) {
        // A refused state changes neither the held tokens nor the saved preference. If no callback
        // is set, the refusal goes unreported.
        if (!state.isAuthorized()) {
            IngestCallback cb = ingestCallback;
            if (cb != null) {
                cb.onError("Twitch sign-in refused");
            }
            return;
        }
        authState = state;
        accessToken = state.accessToken;
        refreshToken = state.refreshToken;
        expiresAt = state.accessTokenExpirationTime;
        context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE).edit()
                .putString("AUTH_STATE_TWITCH", state.toJsonString()).apply();
        // Captured here, so the worker asks for the user of this sign-in even if accessToken
        // changes in the meantime.
        final String token = accessToken;
        // Bound to the main looper, so the callback runs on the main thread whatever thread called
        // setAuthState.
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    JSONObject user = get("/kraken/user", token);
                    userId = user.getString("_id");
                    userName = user.getString("name");
                    // display_name falls back to name when absent. logo becomes null when it is
                    // missing or JSON null. channel is set to the login name.
                    displayName = user.optString("display_name", userName);
                    profileImageUrl = user.isNull("logo") ? null : user.getString("logo");
                    channel = userName;
                } catch (IOException | JSONException e) {
                    // String.valueOf turns a null message into the text null, so errorMsg is
                    // non-null on every failure and null only on success.
                    error = String.valueOf(e.getMessage());
                }
                final String errorMsg = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        IngestCallback cb = ingestCallback;
                        // The callback is read once into a local, so the check and the call use
                        // the same one even if the field is replaced meanwhile.
                        if (cb != null && errorMsg == null) {
                            cb.onSuccess();
                        } else if (cb != null) {
                            cb.onError(errorMsg);
                        }
                    }
                });
            }
        });
    }

    public static String apiUrl() {
        return System.getProperty("twitch.api.url", "https://api.twitch.tv");
    }

    // A GET on the Twitch API, with the user's token when one is given.
    public static JSONObject get(String path, String token) throws IOException, JSONException {
        // A new OkHttpClient is built for every request. The Accept header asks for the v5 API's
        // JSON format.
        Request.Builder builder = new Request.Builder().url(apiUrl() + path)
                .addHeader("Accept", "application/vnd.twitchtv.v5+json")
                .addHeader("Client-ID", "YOUR_TWITCH_CLIENT_ID");
        if (token != null) {
            builder.addHeader("Authorization", "OAuth " + token);
        }
        // try-with-resources closes the response on every path, including the throw below. execute
        // blocks, and Android forbids network calls on the main thread, so this must run on a
        // worker thread.
        try (Response response = new OkHttpClient().newCall(builder.build()).execute()) {
            String body = response.body().string();
            if (!response.isSuccessful()) {
                // Any non-2xx answer becomes an IOException carrying the status code and body, for
                // example "Twitch API 401: ...". setAuthState passes that text on to onError.
                throw new IOException("Twitch API " + response.code() + ": " + body);
            }
            return new JSONObject(body);
        }
    }
}
