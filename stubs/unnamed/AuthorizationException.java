// Stand-in for AppAuth's AuthorizationException (net.openid.appauth; here under the name the app's package gives
// it, with the members the app calls): a failed authorization or token request.
package unnamed;

public class AuthorizationException extends Exception {
    public AuthorizationException(String message) {
        super(message);
    }
}
