// Stand-in for the in-app billing helper library (IabHelper) and the Play store behind it, which can't be had
// here. The store has no purchases: the inventory is unpaid. Only a test's own call to addPurchase puts a
// purchase in the store. setupState 0 is "set up"; results are posted to handler (the main thread).
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingHelper {
    private static final Map<String, PurchaseInfo> store = new HashMap<>();

    public final Handler handler = new Handler(Looper.getMainLooper());
    public int setupState = 0;

    public BillingHelper(Context context) {
    }

    public static synchronized void addPurchase(PurchaseInfo purchase) {
        store.put(purchase.sku, purchase);
    }

    // Every purchase the user owns; the SKU lists name the SKUs whose details are wanted, and this store has
    // no SKU details to give.
    public InventoryResult queryInventory(boolean queryDetails, List skus, List moreSkus) throws BillingException {
        if (setupState != 0) {
            throw new BillingException(6, "Billing service is not set up.");
        }
        InventoryResult result = new InventoryResult();
        synchronized (BillingHelper.class) {
            result.purchaseMap.putAll(store);
        }
        return result;
    }
}
