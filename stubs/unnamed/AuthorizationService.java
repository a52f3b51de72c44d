// Stand-in for AppAuth's AuthorizationService (net.openid.appauth; here under the name the app's package gives
// it), with the authorization server behind it, which can't be reached here. The sign-in step is plain: the user
// signs in and consents at once. performAuthorizationRequest runs the served AppAuth's own flow
// (AuthorizationManagementActivity) with the "browser" landing straight on the redirect URI with the server's
// answer: an authorization code (response type "code", in the query) or an access token (response type
// "token", in the fragment, as Twitch sends it). The redirect activity then hands it to AppAuth, which sends the
// completion PendingIntent with its AuthorizationResponse. performTokenRequest exchanges a code it issued (once)
// for tokens and refresh() renews an access token; tokens last an hour.
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.openid.appauth.AuthorizationManagementActivity;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

public class AuthorizationService {
    private static final SecureRandom random = new SecureRandom();
    private static final Set<String> codes = new HashSet<>();
    private static final Set<String> accessTokens = new HashSet<>();

    public interface TokenCallback {
        void onAuthResult(TokenResult response, AuthorizationException exception);
    }

    private final Context context;
    private boolean disposed;

    public AuthorizationService(Context context) {
        this.context = context;
    }

    static String newToken(String prefix) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        if (prefix.equals("at_")) {
            synchronized (accessTokens) {
                accessTokens.add(sb.toString());
            }
        }
        return sb.toString();
    }

    /** The access token a finished sign-in gives (as the implicit "token" answer does). */
    public static String issueAccessToken() {
        return newToken("at_");
    }

    /** Whether this sign-in server issued the access token (for the APIs that take it). */
    public static boolean isValidAccessToken(String token) {
        synchronized (accessTokens) {
            return token != null && accessTokens.contains(token);
        }
    }

    public void performAuthorizationRequest(AuthorizationRequest request, PendingIntent completedIntent) {
        if (disposed) {
            throw new IllegalStateException("Service has been disposed and rendered inoperable");
        }
        net.openid.appauth.AuthorizationRequest served = new net.openid.appauth.AuthorizationRequest.Builder(
                request.configuration, request.clientId, request.responseType, request.redirectUri)
                .setScope(request.scope).setState(request.state)
                .setCodeVerifier(request.codeVerifier, request.codeVerifierChallenge,
                        request.codeVerifierChallengeMethod)
                .build();
        Uri.Builder answer = request.redirectUri.buildUpon();
        if ("token".equals(request.responseType)) {
            answer.encodedFragment("access_token=" + newToken("at_") + "&token_type=bearer&expires_in=3600"
                    + "&scope=" + Uri.encode(request.scope) + "&state=" + Uri.encode(request.state));
        } else {
            String code = newToken("code_");
            synchronized (codes) {
                codes.add(code);
            }
            answer.appendQueryParameter("code", code).appendQueryParameter("state", request.state);
        }
        Intent browser = new Intent(Intent.ACTION_VIEW, answer.build()).setPackage(context.getPackageName());
        Intent start = AuthorizationManagementActivity.createStartIntent(context, served, browser, completedIntent,
                null);
        if (!(context instanceof Activity)) {
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(start);
    }

    // Exchanges an authorization code this server issued for tokens; the answer comes on the main thread.
    public void performTokenRequest(String authorizationCode, TokenCallback callback) {
        // This method never checks disposed and still answers, while AppAuth's performTokenRequest
        // throws IllegalStateException once the service is disposed.
        boolean known;
        synchronized (codes) {
            known = codes.remove(authorizationCode);
        }
        TokenResult result = known ? new TokenResult(newToken("at_"), newToken("rt_"), newToken("id_"),
                System.currentTimeMillis() + 3600_000L) : null;
        AuthorizationException error = known ? null : new AuthorizationException("invalid_grant");
        new Handler(Looper.getMainLooper()).post(() -> callback.onAuthResult(result, error));
    }

    TokenResult refresh(String refreshToken) throws AuthorizationException {
        if (disposed) {
            throw new AuthorizationException("Service has been disposed");
        }
        return new TokenResult(newToken("at_"), refreshToken, null, System.currentTimeMillis() + 3600_000L);
    }

    public void dispose() {
        // This only sets the flag, while AppAuth's dispose also releases its custom tab
        // connection.
        disposed = true;
    }
}
