/*
 * Handles the callback after several owned purchases are consumed in one batch, pairing each
 * result with the purchase at the same index. Each consumed, non-null purchase is reported to the
 * platform in the same format as a single consumption, and a failed report is saved as unfinished.
 * It holds no activity reference, so it shows no notice and leaves the progress dialog alone.
 */
package com.beldelin.platform.android.googleplayv3;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.List;

final class ConsumeMultiListener implements IabHelper.OnConsumeMultiFinishedListener {
    ConsumeMultiListener() {
    }

    @Override
    public final void onConsumeMultiFinished(List<Purchase> purchases,
            List<IabResult> results) {
        // The loop is driven by the results list, so purchases needs at least as many entries or
        // get(i) throws IndexOutOfBoundsException.
        for (int i = 0; i < results.size(); i++) {
            Purchase p = purchases.get(i);
            IabResult r = results.get(i);
            BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Consumption finished. Purchase: " + p + ", result: "
                    + r);

            // A null result or purchase, or a failed consume, skips only that entry, so one bad
            // entry does not stop reporting of the rest.
            if (r != null && r.isSuccess() && p != null) {
                // Successfully consumed, so report the purchase to the platform
                BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Consumption successful. Provisioning.");
                final String json = p.getOriginalJson();
                final String signature = p.getSignature();
                final String payload = p.getSku() + "___"+ p.getDeveloperPayload();
                final String partnerOrderId = Beldelin.PAY_PARTENERS_ORDER_ID + "";
                Beldelin.googlePlayPurchasePlatForm(json, signature, payload, partnerOrderId, new Beldelin.PurchaseListener() {

                    @Override
                    public void onComplete(int errorCode, String msg) {
                        if (errorCode == 0) {
                            BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Beldelin Google Play Pay Success.");
                        }else {
                            // On a nonzero error code the values are saved as unfinished; nothing
                            // is shown to the user on this batch path.
                            Beldelin.doSaveUnFinishedGooglePlayPurchase(json, signature, payload, partnerOrderId);
                            BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Beldelin Google Play Pay error:" + msg);
                        }
                    }
                });
            }
        }
    }
}
