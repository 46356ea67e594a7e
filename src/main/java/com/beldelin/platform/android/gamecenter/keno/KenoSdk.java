/*
 * Sends a Keno payment through PartnerSdk and closes the purchase with its boolean outcome.
 */
package com.beldelin.platform.android.gamecenter.keno;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;

/**
 * Keno payments (login is the SDK's own). The result closes the purchase.
 */
public class KenoSdk {
	public static void pay(Context context, String productName, String userId, String productDesc,
			String orderId, String price, String notifyUrl, String currencyCode, Boolean isTest) {
		// price and currencyCode are joined with one space, e.g. "9.99" and "USD" give "9.99 USD".
		boolean paid = PartnerSdk.pay("keno", orderId, userId, productName, price + " " + currencyCode,
				notifyUrl, isTest);
		Beldelin.purchaseClose("Keno " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
