/*
 * Keeps the app id from init and reuses it at login, where PartnerSdk signs in under "baidugame"
 * and the app id, uid and token go as JSON to Beldelin.thirdPartyLogin. pay hands PartnerSdk's
 * boolean outcome to Beldelin.purchaseClose. init must run before login, or the app id text sent
 * is "null".
 */
package com.beldelin.platform.android.gamecenter.baidugame;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * The Baidu game platform: init, login and payment.
 */
public class BaiduGameSdk {
	/**
	 * Kept from init for every later login; appKey and the other init arguments are not stored.
	 */
	private static String appId;

	public static void init(Context context, String appId, String appKey, boolean showPaperButton) {
		BaiduGameSdk.appId = appId;
	}

	public static void login(Context context, boolean showPaperButton, Beldelin.RegistListener callback) {
		PartnerSdk.Account account = PartnerSdk.signIn(context, "baidugame");
		// Each entry carries its own inner quote-colon-quote, so listToJson receives every name
		// and value already joined.
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + appId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "baidugame", showPaperButton, callback);
	}

	public static void pay(Context context, int rate, String productName, String productDesc, String orderId) {
		boolean paid = PartnerSdk.pay("baidugame", orderId, rate, productName);
		// purchaseClose runs on both outcomes; only its message tells a completed payment from a
		// cancelled one.
		Beldelin.purchaseClose("Baidu game " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
