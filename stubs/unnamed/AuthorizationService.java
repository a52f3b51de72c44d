// Stand-in for AppAuth's AuthorizationService (net.openid.appauth) in the shape the app calls it, with the Google
// and Twitch sign-in servers answered here. The user grants what is asked: the browser step answers at once with
// the redirect URI carrying a new code (or, for response type "token", the token in the fragment, as Twitch does);
// AppAuth's own AuthorizationManagementActivity and RedirectUriReceiverActivity take it from there to the app's
// completion intent. The token endpoint exchanges only codes issued here (checking the PKCE verifier) and refresh
// tokens issued here; the YouTube stand-in accepts only access tokens issued here.
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.AuthorizationResponse;

import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AuthorizationService {

    public interface TokenCallback {
        void onAuthResult(TokenResult response, AuthorizationException exception);
    }

    static final long EXPIRES_IN_SECONDS = 3600;
    /** Issued access tokens and their expiry (ms); issued codes and their PKCE challenge; issued refresh tokens. */
    static final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    public final Context context;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
        net.openid.appauth.AuthorizationRequest appAuthRequest = new net.openid.appauth.AuthorizationRequest.Builder(
                request.configuration, request.clientId, request.responseType, request.redirectUri)
                .setScope(request.scope)
                .setState(request.state)
                .setCodeVerifier(request.codeVerifier, request.codeVerifierChallenge, request.codeVerifierChallengeMethod)
                .setAdditionalParameters(request.additionalParameters)
                .build();
        Uri.Builder answer = new Uri.Builder();
        if (request.state != null) {
            answer.appendQueryParameter("state", request.state);
        }
        String separator = "?";
        if ("token".equals(request.responseType)) {
            answer.appendQueryParameter("access_token", issueAccessToken())
                    .appendQueryParameter("token_type", "bearer")
                    .appendQueryParameter("expires_in", String.valueOf(EXPIRES_IN_SECONDS))
                    .appendQueryParameter("scope", request.scope);
            separator = "#";
        } else {
            String code = UUID.randomUUID().toString();
            codes.put(code, request.codeVerifierChallenge == null ? ""
                    : request.codeVerifierChallengeMethod + " " + request.codeVerifierChallenge);
            answer.appendQueryParameter("code", code);
        }
        Intent browser = new Intent(Intent.ACTION_VIEW,
                Uri.parse(request.redirectUri + separator + answer.build().getEncodedQuery()));
        Intent start = AuthorizationManagementActivity.createStartIntent(context, appAuthRequest, browser,
                completedIntent, null);
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    /** The token endpoint: the code of an authorization response for tokens. */
    public void performTokenRequest(AuthorizationResponse response, TokenCallback callback) {
        String challenge = response.authorizationCode == null ? null : codes.remove(response.authorizationCode);
        String verifier = response.request.codeVerifier;
        if (challenge == null || !challenge.isEmpty() && (verifier == null
                || !challenge.equals(("S256".equals(challenge.split(" ")[0]) ? "S256 " + s256(verifier) : "plain " + verifier)))) {
            callback.onAuthResult(null, new AuthorizationException("invalid_grant", "Bad authorization code"));
            return;
        }
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, String.valueOf(response.request.scope));
        callback.onAuthResult(newTokens(refreshToken, response.request.scope), null);
    }

    /** The token endpoint: a refresh token for a new access token. */
    TokenResult refresh(String refreshToken) throws AuthorizationException {
        String scope = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (scope == null) {
            throw new AuthorizationException("invalid_grant", "Token has been expired or revoked.");
        }
        return newTokens(refreshToken, scope);
    }

    public void dispose() {
    }

    static boolean isValidAccessToken(String token) {
        Long expiry = token == null ? null : accessTokens.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    static TokenResult newTokens(String refreshToken, String scope) {
        String accessToken = issueAccessToken();
        return new TokenResult(accessToken, refreshToken, accessTokens.get(accessToken), scope);
    }

    static String issueAccessToken() {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, System.currentTimeMillis() + EXPIRES_IN_SECONDS * 1000);
        return token;
    }

    static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes("ISO_8859_1"));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
