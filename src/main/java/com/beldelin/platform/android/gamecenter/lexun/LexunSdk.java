/*
 * Keeps the app id from init, signs in through PartnerSdk under "lexun" and passes app id, uid and
 * token to Beldelin.thirdPartyLogin, and closes each payment with its PartnerSdk result.
 */
package com.beldelin.platform.android.gamecenter.lexun;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * The Lexun platform: init, login and payment.
 */
public class LexunSdk {
	/**
	 * Null until init runs; a login before then sends the text "null" as the app id.
	 */
	private static String appId;

	public static void init(Context context, String appId, String appKey) {
		LexunSdk.appId = appId;
	}

	public static void login(Context context, boolean showCloseButton, Beldelin.RegistListener listener) {
		PartnerSdk.Account account = PartnerSdk.signIn(context, "lexun");
		// showCloseButton fills thirdPartyLogin's boolean argument.
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + appId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "lexun", showCloseButton, listener);
	}

	public static void pay(Context context, String orderId, String notifyUrl) {
		boolean paid = PartnerSdk.pay("lexun", orderId, notifyUrl);
		Beldelin.purchaseClose("Lexun " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
