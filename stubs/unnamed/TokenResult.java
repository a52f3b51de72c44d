// Stand-in for AppAuth's TokenResponse (net.openid.appauth), under the name the app's package gives it: the
// answer of the local token endpoint (AuthorizationService).
package unnamed;

public class TokenResult {

    public final String accessToken;
    public final String refreshToken;
    public final Long accessTokenExpirationTime;
    public final String scope;

    public TokenResult(String accessToken, String refreshToken, Long accessTokenExpirationTime, String scope) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.accessTokenExpirationTime = accessTokenExpirationTime;
        this.scope = scope;
    }
}
