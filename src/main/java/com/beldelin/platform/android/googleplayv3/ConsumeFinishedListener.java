/*
 * Handles the callback after one purchase has been consumed. On success it sends the purchase's
 * original JSON, its signature and a combined sku-and-payload string to the platform. If the
 * platform then reports a nonzero error, it stores those same four values as an unfinished
 * purchase. The activity it holds supplies the notice texts and controls the progress dialog, and
 * every path ends by hiding that dialog and showing a notice through the activity's complain
 * method.
 */
package com.beldelin.platform.android.googleplayv3;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

final class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {
    /**
     * Set once by the constructor; used for notice strings, complain and the progress dialog.
     */
    private GooglePlayV3Activity activity;

    ConsumeFinishedListener(GooglePlayV3Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult result) {
        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Consumption finished. Purchase: " + purchase + ", result: "
                + result);

        if (result.isSuccess()) {
            // Successfully consumed, so report the purchase to the platform
            BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Consumption successful. Provisioning.");
            final String json = purchase.getOriginalJson();
            final String signature = purchase.getSignature();
            // Joins sku and developer payload with three underscores, e.g. sku "gem_100" and
            // payload "A1" give "gem_100___A1"; ConsumeMultiListener builds the same format.
            final String payload = purchase.getSku() + "___"+ purchase.getDeveloperPayload();
            // Appending to an empty string turns the platform's partner order id into a String.
            final String partnerOrderId = Beldelin.PAY_PARTENERS_ORDER_ID + "";
            Beldelin.googlePlayPurchasePlatForm(json, signature, payload, partnerOrderId, new Beldelin.PurchaseListener() {

                @Override
                public void onComplete(int errorCode, String msg) {
                    if (errorCode == 0) {
                        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Beldelin Google Play Pay Success.");
                    }else {
                        // A nonzero error code stores exactly the four values that were sent,
                        // through the platform's unfinished-purchase store.
                        Beldelin.doSaveUnFinishedGooglePlayPurchase(json, signature, payload, partnerOrderId);
                        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Beldelin Google Play Pay error:" + msg);
                    }

                    // Runs for both outcomes of the report, so the purchase session is closed and
                    // the dialog hidden once per consumed purchase.
                    Beldelin.purchaseClose("Google Play onPurchaseStateChange onComplete");
                    activity.setProgressDialogVisible(false);
                    activity.complain(activity.NOTICE_LANAGE_4);

                }
            });

        } else {
            // A failed consume shows the IabResult message and never reaches the platform report.
            activity.complain(activity.NOTICE_LANAGE_5 + result);
            activity.setProgressDialogVisible(false);
        }
        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","End consumption flow.");

    }
}
