/*
 * Holds one shared instance whose handler receives every Appota login and payment result.
 * AppotaActivity calls login and pay, and the SMS methods call pay directly. Each payment also
 * closes the purchase begun with prepareSingleChannelPurchase.
 */
package com.beldelin.platform.android.gamecenter.appota;

import android.app.Activity;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * The one Appota instance: the activity and handler of the current flow, and the flows that need
 * no screen of their own (SMS).
 */
public class AppotaSdkApi {
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static final AppotaSdkApi instance = new AppotaSdkApi();
	private Activity activity;
	private AppotaHandler handler;

	public static AppotaSdkApi getInstance() {
		return instance;
	}

	public AppotaSdkApi init(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * Without a handler, login results are dropped and payments only close the purchase.
	 */
	public void setAppotaHandler(AppotaHandler handler) {
		this.handler = handler;
	}

	public void inAppSMS(String noticeUrl, String orderId) {
		pay("inAppSMS", orderId, noticeUrl);
	}

	public void topupSMS(String noticeUrl) {
		// A top-up has no order, so the order id is empty.
		pay("topupSMS", "", noticeUrl);
	}

	void login(final Activity context, String appId, boolean isForce) {
		PartnerSdk.Account account = PartnerSdk.signIn(context, "appota");
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + appId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "appota", false,
				new Beldelin.RegistListener() {
					@Override
					public void onComplete(int code, String msg, BeldelinEntity user) {
						// Runs on Beldelin.call's worker thread, not on the activity's thread.
						if (handler != null) {
							handler.onLoginResult(code, msg, user);
						}
					}
				});
	}

	/** One Appota payment or top-up; its result goes to the handler and closes the purchase. */
	void pay(String action, String orderId, String noticeUrl) {
		boolean paid = PartnerSdk.pay("appota", orderId, action, noticeUrl);
		// Example: a paid inAppCard gives Appota inAppCard onPaymentCompleted, and code 0 below.
		String message = "Appota " + action + (paid ? " onPaymentCompleted" : " onPaymentCancelled");
		if (handler != null) {
			handler.onPaymentResult(paid ? 0 : -1, message);
		}
		// Called after the handler in every case, so purchaseClose's listener sees the same
		// message.
		Beldelin.purchaseClose(message);
	}
}
