/*
 * Receives the results that AppotaSdkApi produces for login and payment.
 */
package com.beldelin.platform.android.gamecenter.appota;

import com.beldelin.platform.android.BeldelinEntity;

/**
 * What the Appota login and payment flows report to.
 */
public interface AppotaHandler {
	/**
	 * Called on Beldelin.call's worker thread.
	 */
	void onLoginResult(int code, String message, BeldelinEntity user);

	/**
	 * code is 0 when paid and -1 otherwise.
	 */
	void onPaymentResult(int code, String message);
}
