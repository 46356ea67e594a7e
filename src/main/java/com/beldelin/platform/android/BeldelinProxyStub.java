/*
 * Declares the calls a channel must answer. These are init once, with the callback
 * BeldelinProxy.init was given, the login, purchase and exit flows with their listeners, and the
 * Activity lifecycle events the game forwards.
 */
package com.beldelin.platform.android;

import android.app.Activity;
import android.content.Intent;

/**
 * One channel's implementation of the SDK calls. BeldelinProxy creates the class named
 * gamecenter.<channel>.BeldelinProxyStubImpl4<channel> and hands each call on to it.
 */
public interface BeldelinProxyStub {

	void init(Activity activity, Beldelin.initCallback callback);

	void doLogin(Activity activity, Beldelin.LoginListener listener);

	void reLogin(Activity activity, Beldelin.LoginListener listener);

	void purchase(Activity activity, String waresId, int price, int quantity,
			String cpOrderId, Beldelin.PurchaseDialogListener listener);

	void exit(Activity activity, Beldelin.ExitCallback callback);

	void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data);

	/**
	 * Called by BeldelinProxy.init just before init, not from the Activity's own onCreate.
	 */
	void onCreate(Activity activity);

	void onDestroy(Activity activity);

	void onPause(Activity activity);

	void onRestart(Activity activity);

	void onResume(Activity activity);

	void onStop(Activity activity);
}
