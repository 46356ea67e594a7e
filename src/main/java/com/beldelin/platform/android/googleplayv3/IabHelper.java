/*
 * Talks to Google Play's in-app billing service through a bound IInAppBillingService. startSetup
 * must report success before any other call, since querying, buying and consuming all use the
 * service field it sets. A purchase starts in launchPurchaseFlow, which remembers the request code
 * and listener, and ends in handleActivityResult, which the hosting activity must call from its
 * onActivityResult. Inventory queries and consumption run on new threads and post their answers
 * through the main-looper handler; dispose unbinds and forgets the pending purchase listener.
 */
package com.beldelin.platform.android.googleplayv3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing, version 3, on Google Play's billing service: setup, owned purchases, the
 * purchase flow and its activity result, and consumption. Only "inapp" items are sold. Listeners
 * are answered on the main thread. With no public key given, purchase signatures are left to
 * the Beldelin server to check.
 */
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Indexed by the billing service's response code 0 to 8; each entry repeats its code before
	 * the colon.
	 */
	private static final String[] RESPONSES = {"0:OK", "1:User Canceled", "2:Unknown",
			"3:Billing Unavailable", "4:Item unavailable", "5:Developer Error", "6:Error",
			"7:Item Already Owned", "8:Item not owned"};
	/**
	 * Indexed by -1000 minus the helper's own code, so -1003 is index 3.
	 */
	private static final String[] HELPER_ERRORS = {"-1000:Error", "-1001:Remote exception during initialization",
			"-1002:Bad response received", "-1003:Purchase signature verification failed",
			"-1004:Send intent failed", "-1005:User cancelled", "-1006:Unknown purchase response",
			"-1007:Missing token", "-1008:Unknown error", "-1009:Subscriptions not available",
			"-1010:Invalid consumption attempt"};

	private final Context context;
	/**
	 * Bound to the main looper, so posted answers run on the main thread whichever thread made the
	 * helper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean debugLog;
	private boolean subscriptionsSupported;
	private IInAppBillingService service;
	private ServiceConnection connection;
	/**
	 * Remembered by launchPurchaseFlow so handleActivityResult can tell its own result from other
	 * activity results.
	 */
	private int requestCode;
	/**
	 * Non-null only while a purchase flow is pending; handleActivityResult clears it before
	 * answering, so each flow is answered once.
	 */
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// Holding the application context keeps no activity alive through this helper.
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public static String getResponseDesc(int code) {
		String[] table = code <= -1000 ? HELPER_ERRORS : RESPONSES;
		// Codes at or below -1000 read HELPER_ERRORS, others RESPONSES; e.g. -1005 gives index 5,
		// "-1005:User cancelled", and 4 gives "4:Item unavailable".
		int index = code <= -1000 ? -1000 - code : code;
		// Out of range in its table, e.g. 12, -3 or -1020, the answer is the code followed by
		// :Unknown.
		if (index < 0 || index >= table.length) {
			return code + ":Unknown";
		}
		return table[index];
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		// Android calls these on the main thread once the bind completes; the listener is answered
		// from here, or at once below if binding fails.
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				String pkg = context.getPackageName();
				try {
					// A null interface is treated as response 3, billing unavailable, and ends
					// setup there.
					int response = service == null ? 3
							: service.isBillingSupported(3, pkg, ITEM_TYPE_INAPP);
					if (response != 0) {
						listener.onIabSetupFinished(new IabResult(response,
								"Error checking for billing v3 support."));
						return;
					}
					// Subscription support is only recorded; it does not change setup's success.
					subscriptionsSupported = service.isBillingSupported(3, pkg, "subs") == 0;
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(-1001,
							"RemoteException while setting up in-app billing."));
					return;
				}
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The explicit package makes the intent reach only com.android.vending.
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			// Cleared so dispose does not unbind a connection that was never bound.
			connection = null;
			listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
		}
	}

	public boolean subscriptionsSupported() {
		return subscriptionsSupported;
	}

	public void dispose() {
		if (connection != null) {
			// A second dispose skips the unbind because connection is null by then.
			context.unbindService(connection);
		}
		connection = null;
		service = null;
		purchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				// The result stays success unless a page fails; purchases found before a failure
				// remain in the inventory the listener gets.
				IabResult result = new IabResult(0, "Inventory refresh successful.");
				try {
					String continuation = null;
					// Pages are fetched until the continuation token is null or empty; the first
					// call passes null, each later one the previous page's token.
					do {
						Bundle owned = service.getPurchases(3, context.getPackageName(),
								ITEM_TYPE_INAPP, continuation);
						int response = responseCode(owned);
						if (response != 0) {
							result = new IabResult(response, "Error refreshing inventory (querying owned items).");
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// A page without a data list adds nothing; each signature is read at the
						// same index as its data.
						for (int i = 0; data != null && i < data.size(); i++) {
							// A purchase that fails to parse throws JSONException, which ends the
							// whole loop with -1002.
							inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
						}
						continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (continuation != null && continuation.length() > 0);
				} catch (RemoteException e) {
					result = new IabResult(-1001, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
				}
				// Copied into a final local because the anonymous Runnable can only capture final
				// values.
				final IabResult answer = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(answer, inventory);
					}
				});
			}
		}).start();
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData is the developer payload that Google Play returns inside the purchase.
			Bundle buy = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = responseCode(buy);
			if (response != 0) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// Recorded before the flow starts so the result, which arrives later through the
			// activity, can be matched.
			this.requestCode = requestCode;
			purchaseListener = listener;
			// The three zeros are the flags mask, flags values and extra flags for the sender.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
					new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Answers whether the result was this helper's purchase flow; if so its listener is told.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Another request code, or no pending flow, returns false so the caller can handle the
		// result itself.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any answer, so a listener that starts a new flow keeps its new listener.
		purchaseListener = null;
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as 0, success.
		int response = data.getIntExtra("RESPONSE_CODE", 0);
		// e.g. RESULT_OK with code 7 is reported as 7 by the next branch, and RESULT_CANCELED with
		// any code as -1005.
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (purchaseData == null || signature == null) {
				listener.onIabPurchaseFinished(new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(0, "Success"),
						new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
			}
		} else if (resultCode == Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchashing item."), null);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
		} else {
			// Any result code other than OK or cancelled becomes -1006.
			listener.onIabPurchaseFinished(new IabResult(-1006, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// The single-purchase form reuses the list path, so both run on one worker thread.
		List<Purchase> one = new ArrayList<Purchase>();
		one.add(purchase);
		consume(one, listener, null);
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		consume(purchases, null, listener);
	}

	private void consume(final List<Purchase> purchases, final OnConsumeFinishedListener single,
			final OnConsumeMultiFinishedListener multi) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<IabResult> results = new ArrayList<IabResult>();
				// Purchases are consumed one by one in list order, so results line up by index
				// with purchases.
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (single != null) {
							// Only the one-item overload passes single, so index 0 is its
							// purchase; an empty list given to the multi form still posts, with
							// two empty lists.
							single.onConsumeFinished(purchases.get(0), results.get(0));
						}
						if (multi != null) {
							multi.onConsumeMultiFinished(purchases, results);
						}
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		String token = purchase.getToken();
		// Returns -1007 without calling the service when the token is missing or empty.
		if (token == null || token.length() == 0) {
			return new IabResult(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			// Response 0 means consumed; any other code is returned as the result, e.g. 8 when the
			// item is not owned.
			int response = service.consumePurchase(3, context.getPackageName(), token);
			if (debugLog) {
				Log.d("IabHelper", "consume " + purchase.getSku() + ": " + response);
			}
			return response == 0 ? new IabResult(0, "Successful consume of sku " + purchase.getSku())
					: new IabResult(response, "Error consuming sku " + purchase.getSku());
		} catch (RemoteException e) {
			return new IabResult(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	private static int responseCode(Bundle bundle) {
		Object code = bundle.get("RESPONSE_CODE");
		// A bundle without RESPONSE_CODE counts as 0; casting to Number accepts either an Integer
		// or a Long value.
		return code == null ? 0 : ((Number) code).intValue();
	}
}
