// Stand-in for the in-app billing helper library the app was built with (an IabHelper-style client for Google
// Play billing, not served by any registry; here under the names the app's package gives it): the listener type
// of an inventory query.
package unnamed;

public class BillingClient {
    public interface InventoryListener {
    }
}
