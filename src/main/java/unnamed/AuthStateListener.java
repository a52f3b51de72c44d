/*
 * Receives the result of a token request for the shared YoutubeLiveHelper auth state: an error is
 * forwarded to the current status callback, while a token response updates and persists the auth
 * state and then requests fresh tokens, relaying the outcome to that same callback.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

public final class AuthStateListener implements AuthorizationService.TokenCallback {

    public final Context context;

    public AuthStateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAuthResult(@Nullable TokenResult tokenResponse, @Nullable AuthorizationException authException) {
        if (authException != null) {
            // The static callback is read into a local and null-checked, so an unset callback
            // silently drops the error.
            YoutubeLiveHelper.StatusCallback cb = YoutubeLiveHelper.statusCallback;
            if (null != cb) {
                cb.onError(authException.getMessage());
            }
        } else if (tokenResponse != null) {
            YoutubeLiveHelper.authState.update(tokenResponse, authException);

            // apply updates the in-memory preferences at once and writes them to disk in the
            // background.
            context.getSharedPreferences("AuthStatePreference", Context.MODE_PRIVATE)
                    .edit()
                    .putString("AUTH_STATE_GOOGLE", YoutubeLiveHelper.authState.toJsonString())
                    .apply();

            // The relay reads YoutubeLiveHelper.statusCallback when each result arrives rather
            // than when it is built, so whichever callback is set at that moment is notified.
            YoutubeLiveHelper.StatusCallback refreshCallback = new YoutubeLiveHelper.StatusCallback() {
                @Override
                public void onSuccess() {
                    YoutubeLiveHelper.StatusCallback cb = YoutubeLiveHelper.statusCallback;
                    if (null != cb) {
                        cb.onSuccess();
                    }
                }

                @Override
                public void onError(String str) {
                    YoutubeLiveHelper.StatusCallback cb = YoutubeLiveHelper.statusCallback;
                    if (null != cb) {
                        cb.onError(str);
                    }
                }
            };

            if (YoutubeLiveHelper.authState != null) {
                AuthorizationService mAuthService = new AuthorizationService(context);
                YoutubeLiveHelper.authState.performActionWithFreshTokens(mAuthService,
                        new YoutubeStatusCallback(context, refreshCallback));
                mAuthService.dispose();
            }
        }
    }
}
