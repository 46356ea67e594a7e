/*
 * Runs after the inventory query. It consumes every purchase still owned, then shows the progress
 * dialog and launches the purchase flow for the activity's sku. The flow is launched with request
 * code 10001, which onActivityResult forwards to the helper, and with orderId as the last
 * argument.
 */
package com.beldelin.platform.android.googleplayv3;

import com.beldelin.platform.android.BeldelinUtil;

import java.util.List;

final class QueryInventoryListener implements IabHelper.QueryInventoryFinishedListener {
    private GooglePlayV3Activity activity;

    QueryInventoryListener(GooglePlayV3Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Query inventory finished.");

        // A null or failed result skips consumption but still launches the purchase flow.
        if (result != null && result.isSuccess()) {
            // Consume any purchases still owned before starting a new one.
            BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Query inventory was successful.");
            List<Purchase> consumePurchases = inventory.getAllPurchases();
            if (consumePurchases != null&&consumePurchases.size()>0) {
                // Consumption results go to ConsumeMultiListener, which reports each consumed
                // purchase to the platform.
                activity.iabHelper.consumeAsync(consumePurchases, activity.consumeMultiListener);
                try{
                    // Waits one second per leftover purchase before launching; for example, 3
                    // purchases block the thread running this callback for 3000 ms.
                    Thread.sleep(consumePurchases.size()*1000);
                }catch(InterruptedException ex){
                    // Restores the interrupt flag; the purchase flow is still launched afterwards.
                    Thread.currentThread().interrupt();
                }
            }
        }
        activity.setProgressDialogVisible(true);
        activity.iabHelper.launchPurchaseFlow(activity.context, activity.sku, 10001, activity.purchaseListener, activity.orderId);
      }

}
