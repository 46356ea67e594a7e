/*
 * Hosts a single Google Play in-app purchase for the sku and order id passed in the starting
 * Intent. onCreate sets the orientation and a spinner or blank view, switches the notice strings
 * to Japanese where needed, and starts IabHelper setup. The setup callback queries the inventory,
 * QueryInventoryListener consumes leftover purchases and launches the purchase flow,
 * PurchaseFinishedListener consumes the new purchase, and ConsumeFinishedListener reports it to
 * the platform. Those listeners read this activity's fields directly, so the fields must be set
 * before setup completes. complain shows a blocking notice whose OK button finishes the activity
 * and closes the platform purchase session.
 */
package com.beldelin.platform.android.googleplayv3;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinUtil;

import java.util.List;

public class GooglePlayV3Activity extends Activity {
	/**
	 * Current progress dialog, or null when none is shown; only setProgressDialogVisible changes
	 * it.
	 */
	private ProgressDialog pd = null;
	/**
	 * Set to this activity in onCreate; it serves as the dialog and purchase-launch context, and
	 * complain returns early while it is null.
	 */
	Activity context;
	String sku;
	String orderId;

	IabHelper iabHelper;

	/**
	 * Notice prefixes passed to complain; onCreate replaces them with Japanese text when the
	 * service location is jp or jp2, which is why they are instance fields.
	 */
	String NOTICE_LANAGE_1 = "Problem setting up in-app billing:";
	String NOTICE_LANAGE_2 = "Error purchasing:";
	String NOTICE_LANAGE_3 = "Error purchasing. Authenticity verification failed.";
	String NOTICE_LANAGE_4 = "Pay Success";
	String NOTICE_LANAGE_5 = "Error while consuming:";
	/**
	 * Static so the listeners can call it without an activity instance. The payload is only
	 * checked for presence; it is never compared with the orderId that was sent.
	 */
	static boolean verifyDeveloperPayload(Purchase p) {
		boolean verifyResult = false;
		if (p != null) {
			String payload = p.getDeveloperPayload();
			String token = p.getToken();
			String sku = p.getSku();

			BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","verifyDeveloperPayload:" + payload + "|" + token + "|" + sku);
			// A purchase is accepted only when payload, token and sku are all present.
			verifyResult = !(payload == null || "".equals(payload) || token == null
					|| "".equals(token) || sku == null || "".equals(sku));
		}
		return verifyResult;
	}

	/**
	 * Showing assigns a fresh dialog to pd each time. Hiding dismisses pd and clears it, and does
	 * nothing when pd is already null, so the several completion paths can each call it.
	 */
	final void setProgressDialogVisible(boolean visible) {
		if (visible) {
			pd = ProgressDialog.show(context, "", "please wait...");
		} else {
			// Any exception from dismiss is swallowed, so hiding never throws into the calling
			// callback or onDestroy.
			try {
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
			} catch (Exception ex) {

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Gives the helper the first chance at the result, including request code 10001 used by
		// QueryInventoryListener; results it does not handle go to the default Activity handling.
		if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity", "onActivityResult handled by IABUtil.");
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A negative value, such as SCREEN_ORIENTATION_UNSPECIFIED, means no orientation is fixed,
		// so the isLandscape extra (default false) picks landscape or portrait.
		if (getRequestedOrientation() < 0) {
			boolean isLandscape = this.getIntent().getBooleanExtra("isLandscape", false);
			setRequestedOrientation(isLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		PackageManager pm = this.getPackageManager();

		// Resolves this activity's own Intent to read its declared theme. A dialog theme gets an
		// untitled, transparent window with a spinner, and the title feature is requested before
		// any content is set. Any other theme gets a full-screen white layout.
		List<ResolveInfo> appList = pm.queryIntentActivities(
				getIntent(), PackageManager.GET_INTENT_FILTERS);
		if (appList.size() > 0&&appList.get(0).activityInfo.theme==android.R.style.Theme_Dialog) {
			// 透明背景
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(new ProgressBar(this));
		} else {
			setTitle("Google play Purchase");
			RelativeLayout layout = new RelativeLayout(this);
			layout.setBackgroundColor(Color.WHITE);
			setContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		if ("jp".equals(Beldelin.SERVICE_LOCATION)||"jp2".equals(Beldelin.SERVICE_LOCATION)) {
			NOTICE_LANAGE_1 = "Google ウォレットが開けません ";
			NOTICE_LANAGE_2 = "チャージエラー：";
			NOTICE_LANAGE_3 = "チャージエラー。信頼性認証に失敗";
			NOTICE_LANAGE_4 = "チャージ成功";
			NOTICE_LANAGE_5 = "消費エラー: ";
		}
		context = this;
		Intent it = getIntent();
		// getStringExtra returns null for an absent extra; both values are read later by
		// QueryInventoryListener when it launches the purchase flow.
		sku = it.getStringExtra("sku");
		orderId = it.getStringExtra("orderId");

		// The helper is created without a public key.
		String base64GooglePlayPublicKey = "";

		// Create the helper, passing it our context and the public key
		BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Creating IAB helper.");
		// The helper must exist before startSetup, because onActivityResult, onDestroy and every
		// listener reach it through this field.
		iabHelper = new IabHelper(this, base64GooglePlayPublicKey);

		// enable debug logging according to the SDK's debug mode
		iabHelper.enableDebugLogging(Beldelin.DEBUG_MODE);
		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Starting setup.");

		// Setup finishes asynchronously. If it fails, the user sees NOTICE_LANAGE_1 with the
		// result and neither the inventory query nor the purchase starts.
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public final void onIabSetupFinished(IabResult result) {
				BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Setup finished.");

				if (result == null || !result.isSuccess()) {
					// There was a problem.
					complain(NOTICE_LANAGE_1 + result);
					return;
				}

				// IAB is fully set up. Now,查询库存并消耗
				BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Setup successful. Querying inventory.");
				// Querying inventory first lets leftover owned purchases be consumed before the
				// new purchase is launched.
				iabHelper.queryInventoryAsync(inventoryListener);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides any progress dialog before the helper is released.
		setProgressDialogVisible(false);
		BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity","Destroying helper.");
		try {
			// dispose is called only when subscriptionsSupported returns true. The field is nulled
			// either way, so a later complain returns without showing anything.
			if (iabHelper != null && iabHelper.subscriptionsSupported()) {
				iabHelper.dispose();
			}
			iabHelper = null;
		} catch (Exception x) {

		}
	}

	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener inventoryListener = new QueryInventoryListener(this);
	/**
	 * These listeners are built in field initializers, before onCreate runs, and keep this
	 * activity for its whole life.
	 */
	IabHelper.OnConsumeMultiFinishedListener consumeMultiListener = new ConsumeMultiListener();

	// Callback when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);
	// 消费完成回调
	IabHelper.OnConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);


	/**
	 * Returns silently when there is no context, the activity is finishing, or the helper has been
	 * released, so callbacks that arrive after onDestroy show nothing. Otherwise the dialog is
	 * posted with runOnUiThread, so it can be called from billing callbacks.
	 */
	final void complain(final String message) {
		BeldelinUtil.logd("com.beldelin.platform.android.googleplayv3.GooglePlayV3Activity", "complain:" + message);
		if (context == null || context.isFinishing() || iabHelper == null) {
			return;
		}

		// OK finishes the activity if it is still running, then always closes the platform
		// purchase session with the message, so every notice ends the purchase attempt.
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				try {
					if (context != null && !context.isFinishing()) {
						context.finish();
					}
				} catch (Exception x) {

				}
				Beldelin.purchaseClose(message);
			}
		};

		context.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				AlertDialog.Builder bld = new AlertDialog.Builder(context);
				bld.setMessage(message);
				bld.setNeutralButton("OK", listener);
				// Not cancelable, so the back key cannot dismiss the notice without going through
				// the OK listener.
				bld.setCancelable(false);
				bld.create().show();
			}
		});
	}

}
