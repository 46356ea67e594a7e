// Stand-in for the iapppay payment SDK (billing is not rebuilt). startPay answers unpaid (the
// user cancelled, 1003) unless a test's own call to setPaidForTest made it answer paid (1001).
package com.iapppay.mpay.ifmgr;

import android.app.Activity;

public class SDKApi {
	public static final int PAY_SUCCESS = 1001;
	public static final int PAY_CANCEL = 1003;

	private static boolean paid;

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Activity activity, int orientation, String appid) {
	}

	public static void startPay(Activity activity, String signedParams, IPayResultCallback callback) {
		if (paid) {
			callback.onPayResult(PAY_SUCCESS, signedParams, "支付成功");
		} else {
			callback.onPayResult(PAY_CANCEL, "", "支付取消");
		}
	}
}
