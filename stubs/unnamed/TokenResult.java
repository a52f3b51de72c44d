// Stand-in for AppAuth's TokenResponse (net.openid.appauth; here under the name the app's package gives it):
// the tokens a token request or an implicit authorization gave.
package unnamed;

/**
 * Has fewer fields than AppAuth's TokenResponse, which also carries tokenType, scope, idToken
 * claims' request and additionalParameters.
 */
public class TokenResult {
    public final String accessToken;
    public final String refreshToken;
    public final String idToken;
    public final Long accessTokenExpirationTime;

    public TokenResult(String accessToken, String refreshToken, String idToken, Long accessTokenExpirationTime) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.idToken = idToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
    }
}
