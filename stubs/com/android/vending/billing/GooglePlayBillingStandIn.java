// Stand-in for Google Play's billing service (Google Play is not rebuilt). It answers unpaid (the
// user cancelled) unless a test's own call to setPaidForTest made it answer paid; paid, the
// purchase screen answers a purchase computed from the request (sku, developer payload, a new
// token), which stays owned until it is consumed.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingStandIn extends IInAppBillingService.Stub {
	private static boolean paid;
	/** Owned purchases: token to purchase data. */
	static final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
	private final Context context;

	public GooglePlayBillingStandIn(Context context) {
		this.context = context;
	}

	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 ? 0 : 3;
	}

	/**
	 * Type, package and continuation token are ignored here; Google Play lists only the given
	 * package's purchases of the given type.
	 */
	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
		Bundle reply = new Bundle();
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (owned) {
			for (JSONObject purchase : owned.values()) {
				data.add(purchase.toString());
				skus.add(purchase.optString("productId"));
				// Signatures here are the hex hash code of the JSON, as in PurchaseScreen; Google
				// Play sends a Base64 RSA signature made with the app's key.
				signatures.add(Integer.toHexString(purchase.toString().hashCode()));
			}
		}
		reply.putInt("RESPONSE_CODE", 0);
		reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	/**
	 * Always answers 0 here, also for a sku already owned, where Google Play answers 7.
	 */
	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Intent screen = new Intent(context, PurchaseScreen.class).putExtra("packageName", packageName)
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", 0);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT));
		return reply;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		synchronized (owned) {
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}
	}

	/** Google Play's purchase screen: it answers at once, paid or cancelled. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent request = getIntent();
			Intent result = new Intent();
			if (!paid) {
				result.putExtra("RESPONSE_CODE", 1);
				setResult(RESULT_CANCELED, result);
			} else {
				String token = UUID.randomUUID().toString();
				try {
					JSONObject purchase = new JSONObject()
							.put("orderId", "GPA." + Math.abs(token.hashCode()))
							.put("packageName", request.getStringExtra("packageName"))
							.put("productId", request.getStringExtra("sku"))
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", request.getStringExtra("developerPayload"))
							.put("purchaseToken", token);
					synchronized (owned) {
						owned.put(token, purchase);
					}
					String json = purchase.toString();
					result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
							.putExtra("INAPP_DATA_SIGNATURE", Integer.toHexString(json.hashCode()));
					setResult(RESULT_OK, result);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
			finish();
		}
	}
}
