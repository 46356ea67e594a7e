/*
 * Keeps a kkkWan session in private SharedPreferences: login signs in through PartnerSdk, writes
 * client id, agent id, uid and both tokens, then passes agent id, uid and token to
 * Beldelin.thirdPartyLogin. exit drops the tokens of the stored uid, and showAccount reports
 * whether a uid and an access token are both present. pay hands the order to PartnerSdk and closes
 * the purchase with its result.
 */
package com.beldelin.platform.android.gamecenter.kkkwan;

import android.content.Context;
import android.content.SharedPreferences;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;
import com.kkkwan.loginpayweb.callback.AccountCallbackListener;

import java.util.Arrays;

/**
 * The kkkWan platform. Login keeps the account's auth values in the "beldelin.kkkwan.auth.pref.key"
 * preferences, where kkkwanPay and kkkwanExit read them.
 */
public class kkkWanSdk {

	private static SharedPreferences auth(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("beldelin.kkkwan.auth.pref.key", 0);
	}

	public static void login(Context context, String mobileCenterUrl, String agentId, String imei,
			boolean isShowQuickLogin, Beldelin.RegistListener callback) {
		PartnerSdk.Account account = PartnerSdk.signIn(context, "kkkwan");
		// commit writes synchronously, so the values are stored before the Beldelin login starts.
		auth(context).edit().putString("client_id", imei).putString("fromid", agentId)
				.putString("uid", account.uid).putString("access_token", account.token)
				.putString("refresh_token", account.refreshToken).commit();
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("fromid\":\"" + agentId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "kkkwan", false, callback);
	}

	/** Ends the kkkWan session of uid: its tokens are forgotten. */
	public static void exit(Context context, String uid) {
		// A uid other than the stored one changes nothing; the stored uid itself is kept, so
		// showAccount afterwards answers -1 with that uid.
		if (uid.equals(auth(context).getString("uid", ""))) {
			auth(context).edit().remove("access_token").remove("refresh_token").commit();
		}
	}

	public static void showAccount(Context context, AccountCallbackListener listener) {
		String uid = auth(context).getString("uid", "");
		// 0 needs both a non-empty uid and an access_token; e.g. after exit the uid remains but
		// the token is gone, giving -1.
		listener.onAccount(uid.length() > 0 && auth(context).contains("access_token") ? 0 : -1, uid);
	}

	public static void pay(Context context, String fromId, String uid, String amount, String vip,
			String sign, String notifyUrl, String accessToken, String extra, String orderSn, float price) {
		boolean paid = PartnerSdk.pay("kkkwan", orderSn, uid, price, sign, accessToken);
		Beldelin.purchaseClose("kkkWan " + (paid ? "onPaymentCompleted" : "onPaymentCancelled"));
	}
}
