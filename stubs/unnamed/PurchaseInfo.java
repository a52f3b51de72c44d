// Stand-in for the in-app billing helper library (Purchase): one purchase of a SKU as the store reports it.
package unnamed;

public class PurchaseInfo {
    public final String itemType;
    public final String sku;
    public final String orderId;
    public final long purchaseTime;
    public final int purchaseState;
    public final boolean autoRenewing;
    public final String token;

    /**
     * Takes each field directly, whereas the helper library's Purchase parses them from the
     * store's purchase JSON and its signature.
     */
    public PurchaseInfo(String itemType, String sku, String orderId, long purchaseTime, int purchaseState,
            boolean autoRenewing, String token) {
        this.itemType = itemType;
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.autoRenewing = autoRenewing;
        this.token = token;
    }
}
