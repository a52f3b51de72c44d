// Stand-in for AppAuth's AuthorizationRequest (net.openid.appauth; the served one builds it only through its
// Builder, while the app calls the full constructor; here under the name the app's package gives it): an OAuth
// authorization request, with PKCE.
package unnamed;

import android.net.Uri;
import android.util.Base64;

import net.openid.appauth.AuthorizationServiceConfiguration;

import java.security.SecureRandom;
import java.util.Map;

public class AuthorizationRequest {
    public final AuthorizationServiceConfiguration configuration;
    public final String clientId;
    public final String responseType;
    public final Uri redirectUri;
    public final String display;
    public final String loginHint;
    public final String prompt;
    public final String scope;
    public final String state;
    public final String codeVerifier;
    public final String codeVerifierChallenge;
    public final String codeVerifierChallengeMethod;
    public final String responseMode;
    public final Map<String, String> additionalParameters;
    public final String nonce;

    /**
     * Keeps each argument as given, unchecked and without defaults, unlike AppAuth, whose Builder
     * rejects a null configuration or redirect URI or empty client id or response type and
     * generates a state and code verifier.
     */
    public AuthorizationRequest(AuthorizationServiceConfiguration configuration, String clientId,
            String responseType, Uri redirectUri, String display, String loginHint, String prompt, String scope,
            String state, String codeVerifier, String codeVerifierChallenge, String codeVerifierChallengeMethod,
            String responseMode, Map<String, String> additionalParameters, String nonce) {
        this.configuration = configuration;
        this.clientId = clientId;
        this.responseType = responseType;
        this.redirectUri = redirectUri;
        this.display = display;
        this.loginHint = loginHint;
        this.prompt = prompt;
        this.scope = scope;
        this.state = state;
        this.codeVerifier = codeVerifier;
        this.codeVerifierChallenge = codeVerifierChallenge;
        this.codeVerifierChallengeMethod = codeVerifierChallengeMethod;
        this.responseMode = responseMode;
        this.additionalParameters = additionalParameters;
        this.nonce = nonce;
    }

    public static String generateRandomState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
    }
}
