/*
 * Adapts the 2324 platform: init keeps the numeric app id and reports success to its callback at
 * once, login signs in through PartnerSdk and passes app id, uid and token to
 * Beldelin.thirdPartyLogin, logout ends the Beldelin session, and pay closes the purchase with
 * PartnerSdk's result.
 */
package com.beldelin.platform.android.gamecenter.game2324;

import android.content.Context;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;
import com.jiubang.game2324.InitCallBack;

import java.util.Arrays;

/**
 * The 2324 platform: init, login, logout and payment.
 */
public class Game2324Sdk {
	/**
	 * Zero until init runs, so a login before init sends app id 0.
	 */
	private static int appId;

	public static void init(Context context, int appId, int channelId, InitCallBack callBack) {
		Game2324Sdk.appId = appId;
		// Always SUCCESS, given synchronously before init returns; no failure path exists.
		callBack.onInitFinish(InitCallBack.SUCCESS);
	}

	public static void login(Context context, boolean showPaperButton, Beldelin.RegistListener callback) {
		PartnerSdk.Account account = PartnerSdk.signIn(context, "2324");
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + appId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "2324", showPaperButton, callback);
	}

	public static void logout() {
		Beldelin.logout();
	}

	public static void pay(Context context, float price, String orderId) {
		boolean paid = PartnerSdk.pay("2324", orderId, price);
		Beldelin.purchaseClose("2324 " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
