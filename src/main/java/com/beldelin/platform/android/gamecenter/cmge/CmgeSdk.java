/*
 * Adapts the CMGE platform through shared static state: init keeps the context, login keeps the
 * PartnerSdk account, and the floating button reads that account when clicked. purchase reports
 * its outcome twice, first to the caller's Handler and then to Beldelin.purchaseClose. recycle
 * undoes init and login, removing any floating button before the fields are cleared.
 */
package com.beldelin.platform.android.gamecenter.cmge;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.beldelin.partner.PartnerSdk;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.Arrays;

/**
 * The CMGE platform: login, payment (its result goes to the caller's handler as a Message whose
 * what is 0 when paid, and closes the purchase), and the floating account button.
 */
public class CmgeSdk {
	private static Context context;
	/**
	 * Read by the button at click time, not when the button is made, so a button shown before
	 * login reports the uid once login has finished, and reports not logged in again after
	 * recycle.
	 */
	private static PartnerSdk.Account account;
	/**
	 * The one button currently added; showFloatView replaces it and removeFloatView detaches it.
	 */
	private static View floatView;

	public static void init(Context context) {
		CmgeSdk.context = context;
	}

	public static void login(Context context, String partnerId, boolean isLandscape,
			Beldelin.RegistListener callback) {
		// Stored rather than kept local so the floating button can show the uid.
		account = PartnerSdk.signIn(context, "cmge");
		Beldelin.thirdPartyLogin(context, BeldelinUtil.listToJson(Arrays.asList("appid\":\"" + partnerId,
				"uid\":\"" + account.uid, "token\":\"" + account.token)), "cmge", false, callback);
	}

	/** Releases what init and login kept. */
	public static void recycle() {
		removeFloatView();
		account = null;
		context = null;
	}

	public static void purchase(int money, String tradeName, int count, String tradeDesc,
			int customInfoLen, String certificate, Handler handler) {
		boolean paid = PartnerSdk.pay("cmge", certificate, money, tradeName, count);
		String message = "CMGE " + (paid ? "onPaymentCompleted" : "onPaymentCancelled");
		// what is 0 when paid and -1 otherwise, and obj is the same text that purchaseClose gets;
		// a null handler throws here, before the purchase is closed.
		handler.obtainMessage(paid ? 0 : -1, message).sendToTarget();
		Beldelin.purchaseClose(message);
	}

	public static void showFloatView(Context context, int width, int height) {
		// Removing first keeps at most one button on screen when this is called repeatedly.
		removeFloatView();
		Button button = new Button(context);
		button.setText("CMGE");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BeldelinToastUtil.showMessage(v.getContext(), account == null ? "CMGE: not logged in"
						: "CMGE user " + account.uid);
			}
		});
		((Activity) context).addContentView(button, new FrameLayout.LayoutParams(width, height,
				Gravity.TOP | Gravity.START));
		// Recorded only after addContentView succeeds; context must be an Activity, or the cast
		// throws before anything is stored.
		floatView = button;
	}

	public static void showFloatView(Context context) {
		// Wrap-content in both directions, so the button is only as big as its text.
		showFloatView(context, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static void removeFloatView() {
		// Covers both a missing button and one already detached; floatView is cleared either way,
		// so a second call does nothing.
		if (floatView != null && floatView.getParent() != null) {
			((ViewGroup) floatView.getParent()).removeView(floatView);
		}
		floatView = null;
	}
}
