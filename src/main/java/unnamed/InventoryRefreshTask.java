/*
 * Queries billing inventory through BillingHelper and turns the outcome into a BillingResult: code
 * 0 on success, or the result carried by a BillingException. It then posts a step to the helper's
 * handler. If setupState is still 0 when that step runs, it gives the outcome to the screen-stream
 * activity's listener. That listener shows a toast on failure. On success it records the monthly
 * price, derives the subscribed flag from two subscription SKUs, stores that flag, and restarts
 * the app when the flag differs from the current static value.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.cyledex.screenstream.ScreenStreamActivity;
import com.cyledex.screenstream.StartupSplashActivity;

import java.util.List;

public class InventoryRefreshTask implements Runnable {
    public final BillingHelper helper;
    public final boolean queryDetails;
    public final List skus;
    public final List moreSkus;
    public final BillingClient.InventoryListener listener;

    /**
     * z controls whether details are queried; list and list2 go to queryInventory in that order as
     * the two SKU lists.
     */
    public InventoryRefreshTask(BillingHelper billingHelper, boolean z, List list, List list2, BillingClient.InventoryListener inventoryListener) {
        this.helper = billingHelper;
        this.queryDetails = z;
        this.skus = list;
        this.moreSkus = list2;
        this.listener = inventoryListener;
    }

    @Override
    public void run() {
        BillingResult billingResult;
        InventoryResult inventoryResult;
        InventoryResult inventoryResult2;
        try {
            InventoryResult queryInventory = this.helper.queryInventory(this.queryDetails, this.skus, this.moreSkus);
            billingResult = new BillingResult(0, "Inventory refresh successful.");
            inventoryResult = queryInventory;
            inventoryResult2 = inventoryResult;
        } catch (BillingException e) {
            // On failure the exception's own result is reported and the inventory stays null, so
            // the posted step only ever reads inventory after a success check.
            BillingResult billingResult2 = e.billingResult;
            Logger2.log("queryInventoryAsync() Error : ", e);
            billingResult = billingResult2;
            inventoryResult2 = null;
        }
        // billingResult is assigned in both branches, so it is not effectively final; these copies
        // let the anonymous Runnable capture the values.
        final BillingResult finalBillingResult = billingResult;
        final InventoryResult finalInventory = inventoryResult2;
        final BillingClient.InventoryListener finalListener = this.listener;

        // Delivery goes through the helper's handler, so the listener code runs wherever that
        // handler dispatches, not on the thread running this task.
        this.helper.handler.post(new Runnable() {
            @Override
            public void run() {
                // setupState is read when the posted step runs, not when the query started, so a
                // change in between makes the result be dropped silently.
                if (InventoryRefreshTask.this.helper.setupState == 0) {
                    BillingClient.InventoryListener inventoryListener = finalListener;
                    BillingResult billingResult3 = finalBillingResult;
                    InventoryResult inventoryResult3 = finalInventory;
                    // Only the activity's InventoryQueryListener is supported; any other listener
                    // implementation makes this cast throw ClassCastException.
                    ScreenStreamActivity.InventoryQueryListener queryListener = (ScreenStreamActivity.InventoryQueryListener) inventoryListener;
                    if (queryListener == null) {
                        throw new NullPointerException();
                    }
                    // On failure nothing is written, so the stored subscription flag keeps its
                    // previous value.
                    if (!billingResult3.isSuccess()) {
                        Toast.makeText(queryListener.activity, "Failed to query inventory: " + billingResult3, 0).show();
                        return;
                    }
                    SkuDetails skuDetails3 = (SkuDetails) inventoryResult3.skuDetailsMap.get("sku_ssm_subscription_monthly");
                    // Without details for the monthly SKU, subscriptionPrice keeps whatever value
                    // it had before.
                    if (skuDetails3 != null) {
                        queryListener.activity.subscriptionPrice = skuDetails3.price;
                    }
                    boolean z = false;
                    PurchaseInfo purchaseInfo3 = (PurchaseInfo) inventoryResult3.purchaseMap.get("sku_ssm_subscription_monthly");
                    PurchaseInfo purchaseInfo4 = (PurchaseInfo) inventoryResult3.purchaseMap.get("sku_ssm_subscription_monthly_older_1");
                    // Either SKU is enough. For example, no current monthly purchase but a valid
                    // older_1 purchase still gives true.
                    if ((purchaseInfo3 != null && queryListener.activity.isValidSubscription(purchaseInfo3)) || (purchaseInfo4 != null && queryListener.activity.isValidSubscription(purchaseInfo4))) {
                        z = true;
                    }
                    SharedPreferences.Editor edit = queryListener.activity.getPreferences(0).edit();
                    edit.putBoolean("isSSMSubscribed_value", z);
                    // commit writes synchronously, so the new flag is on disk before the
                    // System.exit below can end the process.
                    edit.commit();
                    // Restart the app when the subscription state has changed.
                    if (z != ScreenStreamActivity.IS_SUBSCRIBED) {
                        // The relaunch targets the splash activity and sets EXTRA_RESTART to true;
                        // this activity is finished and the process exits right after the start
                        // request.
                        Intent intent = new Intent(queryListener.activity, StartupSplashActivity.class);
                        intent.addFlags(268468224);
                        intent.putExtra(ScreenStreamActivity.EXTRA_RESTART, true);
                        queryListener.activity.startActivity(intent);
                        queryListener.activity.finish();
                        System.exit(0);
                    }
                }
            }
        });
    }
}
