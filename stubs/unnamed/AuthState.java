// Stand-in for AppAuth's AuthState (net.openid.appauth; here under the name the app's package gives it, with the
// members the app calls): the tokens of a signed-in user, kept as JSON by the app. performActionWithFreshTokens
// hands the action fresh tokens, renewing an expired access token with the refresh token first, or an
// exception when there are none.
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {
    public String accessToken;
    public String refreshToken;
    public String idToken;
    public Long accessTokenExpirationTime;
    public AuthorizationException authorizationException;

    public interface AuthStateAction {
        void execute(String accessToken, String idToken, AuthorizationException exception);
    }

    public static AuthState jsonDeserialize(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        AuthState state = new AuthState();
        state.accessToken = o.has("accessToken") ? o.getString("accessToken") : null;
        state.refreshToken = o.has("refreshToken") ? o.getString("refreshToken") : null;
        state.idToken = o.has("idToken") ? o.getString("idToken") : null;
        state.accessTokenExpirationTime = o.has("expiresAt") ? o.getLong("expiresAt") : null;
        return state;
    }

    public String toJsonString() {
        try {
            return new JSONObject().putOpt("accessToken", accessToken).putOpt("refreshToken", refreshToken)
                    .putOpt("idToken", idToken).putOpt("expiresAt", accessTokenExpirationTime).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isAuthorized() {
        return authorizationException == null && (accessToken != null || idToken != null);
    }

    public void update(TokenResult response, AuthorizationException exception) {
        if (exception != null) {
            authorizationException = exception;
            return;
        }
        authorizationException = null;
        accessToken = response.accessToken;
        idToken = response.idToken != null ? response.idToken : idToken;
        refreshToken = response.refreshToken != null ? response.refreshToken : refreshToken;
        accessTokenExpirationTime = response.accessTokenExpirationTime;
    }

    private boolean expired() {
        return accessTokenExpirationTime != null && accessTokenExpirationTime <= System.currentTimeMillis() + 60_000L;
    }

    public void performActionWithFreshTokens(AuthorizationService service, AuthStateAction action) {
        if ((accessToken == null || expired()) && refreshToken != null) {
            try {
                // The refresh runs at once on the caller's thread, and the action follows it;
                // AppAuth instead sends a token request to the server and executes the action when
                // that answer arrives.
                update(service.refresh(refreshToken), null);
            } catch (AuthorizationException e) {
                action.execute(null, null, e);
                return;
            }
        }
        if (accessToken == null || expired()) {
            action.execute(null, null, new AuthorizationException("No fresh access token available"));
            return;
        }
        action.execute(accessToken, idToken, null);
    }
}
