// Stand-in for Zing Credits billing (billing is not rebuilt): a bill is cancelled unless a test's
// own call to PartnerSdk.setPaidForTest("zingme", true) made it answer paid.
package com.android.zingcredits;

import android.app.Activity;

import com.android.zing.ZME_Base;
import com.beldelin.partner.PartnerSdk;

public class ZC_ZCredits {
	public ZC_ZCredits(ZME_Base base, ZC_Environment environment) {
	}

	public void requestBill(Activity activity, String billName, String billNumber, String nonce,
			ZC_DialogListener listener) {
		if (PartnerSdk.pay("zingme", billNumber, billName)) {
			listener.onComplete("{\"errorCode\":0,\"payRequestId\":\"" + nonce + "\",\"status\":0}");
		} else {
			listener.onCancel();
		}
	}
}
