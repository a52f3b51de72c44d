// Stand-in for AppAuth's AuthState (net.openid.appauth) in the shape the app calls it: the tokens of a sign-in,
// kept as JSON, refreshed through the sign-in stand-in's token endpoint (AuthorizationService) when expired.
package unnamed;

import net.openid.appauth.AuthorizationResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthState {

    public interface AuthStateAction {
        void execute(String accessToken, String idToken, AuthorizationException exception);
    }

    /** A minute of margin, as AppAuth takes, so a token is not used just as it expires. */
    static final long EXPIRY_MARGIN = 60000;

    String accessToken;
    String refreshToken;
    Long accessTokenExpirationTime;
    String scope;
    AuthorizationException exception;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Long getAccessTokenExpirationTime() {
        return accessTokenExpirationTime;
    }

    public boolean isAuthorized() {
        return exception == null && (accessToken != null || refreshToken != null);
    }

    /** Takes the authorization response (its token, for the implicit flow) or its error. */
    public void update(AuthorizationResponse response, net.openid.appauth.AuthorizationException error) {
        if (error != null) {
            exception = new AuthorizationException(error.error, error.errorDescription);
        } else if (response != null) {
            exception = null;
            accessToken = response.accessToken;
            accessTokenExpirationTime = response.accessTokenExpirationTime;
            scope = response.scope;
        }
    }

    public void update(TokenResult response, AuthorizationException error) {
        if (error != null) {
            exception = error;
        } else if (response != null) {
            exception = null;
            accessToken = response.accessToken;
            accessTokenExpirationTime = response.accessTokenExpirationTime;
            if (response.refreshToken != null) {
                refreshToken = response.refreshToken;
            }
            scope = response.scope;
        }
    }

    public void performActionWithFreshTokens(AuthorizationService service, AuthStateAction action) {
        boolean fresh = accessToken != null && (accessTokenExpirationTime == null
                || accessTokenExpirationTime - EXPIRY_MARGIN > System.currentTimeMillis());
        if (!fresh && refreshToken != null) {
            try {
                update(service.refresh(refreshToken), null);
                fresh = true;
            } catch (AuthorizationException e) {
                action.execute(null, null, e);
                return;
            }
        }
        if (fresh) {
            action.execute(accessToken, null, null);
        } else {
            action.execute(null, null, new AuthorizationException("invalid_grant", "No valid token to refresh"));
        }
    }

    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("accessToken", accessToken);
            json.putOpt("refreshToken", refreshToken);
            json.putOpt("expiresAt", accessTokenExpirationTime);
            json.putOpt("scope", scope);
            if (exception != null) {
                json.put("error", exception.error).put("errorDescription", exception.getMessage());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public static AuthState jsonDeserialize(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        AuthState state = new AuthState();
        state.accessToken = json.optString("accessToken", null);
        state.refreshToken = json.optString("refreshToken", null);
        state.accessTokenExpirationTime = json.has("expiresAt") ? json.getLong("expiresAt") : null;
        state.scope = json.optString("scope", null);
        if (json.has("error")) {
            state.exception = new AuthorizationException(json.getString("error"), json.optString("errorDescription", null));
        }
        return state;
    }
}
