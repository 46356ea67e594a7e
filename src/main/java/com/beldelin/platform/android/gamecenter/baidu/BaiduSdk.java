/*
 * Stores the Baidu app id in shared preferences at init, where login reads it back and sends it
 * with the PartnerSdk account to Beldelin.thirdPartyLogin. pay closes the current purchase with
 * its outcome.
 */
package com.beldelin.platform.android.gamecenter.baidu;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * The Baidu platform: init keeps the app id where baiduPay reads it, then login and payment.
 */
public class BaiduSdk {
	public static void init(Context context, boolean isOrientationLand, String appId, String appKey) {
		// commit writes synchronously, so a login right after init reads the new id. Mode 0 keeps
		// the preferences private to the app.
		context.getSharedPreferences("beldelin.baidu.auth.pref.key", 0).edit()
				.putString("appid", appId).commit();
	}

	public static void login(Context context, boolean isOrientationLand, Beldelin.RegistListener callback) {
		// Empty when init has never run on this device. The value survives restarts.
		String appId = context.getSharedPreferences("beldelin.baidu.auth.pref.key", 0).getString("appid", "");
		PartnerSdk.Account account = PartnerSdk.signIn(context, "baidu");
		// false means no logout button is shown over the game.
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + appId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "baidu", false, callback);
	}

	public static void pay(Context context, int quantity, int rate, String orderId, String notifyUrl) {
		boolean paid = PartnerSdk.pay("baidu", orderId, quantity, rate, notifyUrl);
		// The code sent is always 0, and only the message tells a payment from a cancel.
		Beldelin.purchaseClose("Baidu " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
