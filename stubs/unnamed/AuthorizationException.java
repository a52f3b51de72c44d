// Stand-in for AppAuth's AuthorizationException (net.openid.appauth), under the name the app's package gives it:
// an OAuth error of the local sign-in stand-in (AuthorizationService).
package unnamed;

public class AuthorizationException extends Exception {

    public final String error;

    public AuthorizationException(String error, String errorDescription) {
        super(errorDescription != null ? errorDescription : error);
        this.error = error;
    }
}
