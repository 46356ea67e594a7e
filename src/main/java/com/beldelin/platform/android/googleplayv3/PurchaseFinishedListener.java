/*
 * Handles the end of the purchase flow launched by QueryInventoryListener. A purchase that passes
 * verifyDeveloperPayload goes to consumeAsync with the activity's consume listener, which later
 * reports it to the platform. A failed result, or a purchase that fails verification, shows a
 * notice and hides the progress dialog.
 */
package com.beldelin.platform.android.googleplayv3;

import com.beldelin.platform.android.BeldelinUtil;

final class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
    private GooglePlayV3Activity activity;

    PurchaseFinishedListener(GooglePlayV3Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Purchase finished: " + result + ", purchase: " + purchase);

        // This runs before the result check, so a verified purchase is consumed whatever the
        // result says; the checks below only choose the notice.
        if (purchase != null && GooglePlayV3Activity.verifyDeveloperPayload(purchase)) {
            activity.iabHelper.consumeAsync(purchase, activity.consumeListener);
        }

        if (result.isFailure()) {
            activity.complain(activity.NOTICE_LANAGE_2 + result);
            activity.setProgressDialogVisible(false);
            return;
        }
        // A successful result whose purchase is missing or fails verification gets the
        // authenticity notice.
        if (purchase == null || !GooglePlayV3Activity.verifyDeveloperPayload(purchase)) {
            activity.complain(activity.NOTICE_LANAGE_3);
            activity.setProgressDialogVisible(false);
            return;
        }

        // The progress dialog stays up on success until ConsumeFinishedListener hides it.
        BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Purchase successful.");


    }
}
