/*
 * Makes one Anzhi payment through PartnerSdk and closes the purchase begun with
 * prepareSingleChannelPurchase, with the outcome in the message.
 */
package com.beldelin.platform.android.gamecenter.anzhi;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;

/**
 * Anzhi payments. The result closes the purchase.
 */
public class AnzhiSdk {
	public static void pay(Context context, String orderName, String orderDetail, float amount,
			String loginAccount, String orderId) {
		boolean paid = PartnerSdk.pay("anzhi", orderId, orderName, amount, loginAccount);
		// purchaseClose always reports code 0, so a cancel shows only in the message text, which
		// ends in onPaymentCancelled.
		Beldelin.purchaseClose("Anzhi " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
