/*
 * Reads its Intent, hands the chosen Appota flow to the one AppotaSdkApi, then closes itself.
 */
package com.beldelin.platform.android.gamecenter.appota;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs one Appota flow named by the "action" extra: login, or a purchase (inAppPaypal, inAppCard,
 * inAppBank, with orderId) or top-up (topupPaypal, topupCard, topupBank) to noticeURL.
 */
public class AppotaActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = intent.getStringExtra("action");
		if ("login".equals(action)) {
			// isForce is false when the extra is missing.
			AppotaSdkApi.getInstance().login(this, intent.getStringExtra("appId"),
					intent.getBooleanExtra("isForce", false));
		} else {
			// Every other action, including a missing one, is treated as a payment. A missing
			// orderId is sent as empty, since top-ups have none.
			String orderId = intent.getStringExtra("orderId");
			AppotaSdkApi.getInstance().pay(action, orderId == null ? "" : orderId,
					intent.getStringExtra("noticeURL"));
		}
		// Finishes at once, so the activity never stays on screen. Results go to the
		// AppotaHandler, not to setResult.
		finish();
	}
}
