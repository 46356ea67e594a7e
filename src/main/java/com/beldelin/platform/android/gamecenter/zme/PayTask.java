/*
 * Runs a ZingCredits bill request for ZmeSdk.pay. The task's background step only posts
 * requestBill to the Activity's UI thread and returns at once, so the bill dialog and its listener
 * run on the UI thread. Each listener outcome ends the purchase through Beldelin.purchaseClose,
 * with either the raw response or an error text as the message. The constructor sets the fields
 * once, and the posted Runnable reads them.
 */
package com.beldelin.platform.android.gamecenter.zme;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.android.zing.ZME_Error;
import com.android.zingcredits.ZC_DialogListener;
import com.android.zingcredits.ZC_ZCredits;
import com.android.zingcredits.dialog.ZC_DialogError;
import com.beldelin.platform.android.Beldelin;

import org.json.JSONException;
import org.json.JSONObject;

final class PayTask extends AsyncTask {

	Activity mActivity = null;
	ZC_ZCredits credits = null;
	String billNumber = "";

	String billName = "";

	/**
	 * Passed unchanged to requestBill; ZmeSdk.pay supplies a random double as a string.
	 */
	String nonce = "";

	public PayTask(Activity activity, ZC_ZCredits credits, String billName,
			String billNumber, String nonce) {
		mActivity = activity;
		this.credits = credits;
		this.billName = billName;
		this.billNumber = billNumber;
		this.nonce = nonce;
	}

	/**
	 * Hands the work to the UI thread, so the worker thread finishes right away and never waits
	 * for the dialog.
	 */
	protected Object doInBackground(Object... params) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				credits.requestBill(mActivity, billName, billNumber, nonce,
						new ZC_DialogListener() {

							public void onCancel() {
								Log.i("ZC_DialogListener", "user cancel");
								Beldelin.purchaseClose("user cancel");
							}

							public void onComplete(String responseValue) {
								Log.i("ZC_DialogListener",
										"responseValue:[" + responseValue + "]");
								// Closes the purchase before parsing, so it closes even when the
								// response is not JSON; a parse failure then only prints the stack
								// trace.
								Beldelin.purchaseClose(responseValue);
								JSONObject ret;
								try {
									ret = new JSONObject(responseValue);
								} catch (JSONException e) {
									e.printStackTrace();
									return;
								}
								// Missing keys fall back to 0 or "", so the log lines below always
								// have values.
								int errorCode = ret.optInt("errorCode", 0);
								String payRequestId = ret.optString(
										"payRequestId", "");
								int status = ret.optInt("status", 0);

								Log.i("ZC_DialogListener", "errorCode:["
										+ errorCode + "]");
								Log.i("ZC_DialogListener", "payRequestId：["
										+ payRequestId + "]");
								Log.i("ZC_DialogListener", "status:[" + status
										+ "]");
								// Status is only logged, 2 as an error and 1 as info; callers see
								// only the raw response passed to purchaseClose.
								if (status == 2) {
									Log.e("ZC_DialogListener", "交易失败！");

								} else if (status == 1) {
									Log.i("ZC_DialogListener", "交易进行中");
								}
							}

							public void onError(ZC_DialogError e) {
								Log.e("ZC_DialogListener", "ZC_DialogError:",
										e);
								// Both error callbacks put a type prefix before the SDK message in
								// the close text.
								Beldelin.purchaseClose("ZC_DialogError:" + e.getMessage());
							}

							public void onZmeError(ZME_Error error) {
								Log.e("ZC_DialogListener", "ZME_Error:", error);
								Beldelin.purchaseClose("ZME_Error:" + error.getMessage());

							}

						});
			}

		});
		// Returns null at once; onPostExecute and the other hooks are empty, so the result is
		// never used.
		return null;
	}

	protected void onPostExecute(Object result) {
	}

	protected void onPreExecute() {
	}

	protected void onProgressUpdate(Object... values) {
	}

}
