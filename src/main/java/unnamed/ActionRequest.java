package unnamed;

public class ActionRequest {

    public ActionRequest(Session s, ConnectionHolder sourceHolder, Package source, String type, String action) {
    }

    /**
     * Same parameters as the first constructor, except the fourth is a ConnectionHolder rather
     * than a Package.
     */
    public ActionRequest(Session s, ConnectionHolder sourceHolder, ConnectionHolder target, String type, String action) {
    }
}
