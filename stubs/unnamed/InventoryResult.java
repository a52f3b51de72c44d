// Stand-in for the in-app billing helper library (Inventory): the SKU details and the purchases, by SKU.
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class InventoryResult {
    public final Map<String, Object> skuDetailsMap = new HashMap<>();
    public final Map<String, PurchaseInfo> purchaseMap = new HashMap<>();
}
