/*
 * Keeps the context, app id, payment address and callback from init in static fields that login,
 * showUserInfo and pay read later, so init must come first, and finish clears them. Login signs in
 * through PartnerSdk and sends the account's uid and token, with the app id, to
 * Beldelin.thirdPartyLogin, which answers the stored callback.
 */
package com.beldelin.platform.android.gamecenter.appota;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * The second Appota integration (appota2): one set-up, then login, logout, user info and payment.
 */
public class AppotaSdk {
	private static Context context;
	private static String appId;
	private static String paymentUrl;
	private static Beldelin.RegistListener callback;
	private static PartnerSdk.Account account;

	public static void init(Context context, String configUrl, String paymentUrl, String appId,
			String appKey, boolean isLandscape, Beldelin.RegistListener callback) {
		AppotaSdk.context = context;
		AppotaSdk.appId = appId;
		AppotaSdk.paymentUrl = paymentUrl;
		AppotaSdk.callback = callback;
	}

	public static void login(Context context) {
		// Kept so that showUserInfo can name the user. logout and finish drop it.
		account = PartnerSdk.signIn(context, "appota");
		// Example: app id 7, uid u1 and token t give {"appid":"7","uid":"u1","token":"t"}. false
		// asks for no logout button.
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + appId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "appota", false, callback);
	}

	public static void logout() {
		account = null;
		// Also clears the Beldelin user and calls the registered LogoutListener.
		Beldelin.logout();
	}

	public static void showUserInfo() {
		BeldelinToastUtil.showMessage(context, account == null ? "Appota: not logged in"
				: "Appota user " + account.uid);
	}

	public static void finish() {
		account = null;
		context = null;
		callback = null;
	}

	/** orderAndProduct is "<order>___<product>". */
	public static void pay(String orderAndProduct) {
		// The payment goes to the address stored by init.
		boolean paid = PartnerSdk.pay("appota", orderAndProduct, paymentUrl);
		Beldelin.purchaseClose("Appota " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
