// Stand-in for the Google API client library (google-api-client / google-http-client): the first argument of the service
// builder, which the app's chat poll takes from Credentials.credential() (a credential without a token).
package unnamed;

public class Credentials {

    public static Credential credential() {
        return new Credential(AccessMethods.create());
    }
}
