/*
 * Parses one purchase record from its JSON text, keeping the parsed fields along with the original
 * text and its signature. ConsumeFinishedListener and ConsumeMultiListener forward the original
 * JSON and signature to the platform. The sku, developer payload and token are what
 * GooglePlayV3Activity.verifyDeveloperPayload checks.
 */
package com.beldelin.platform.android.googleplayv3;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	String itemType;
	private String orderId;
	private String packageName;
	private String sku;
	private long purchaseTime;
	private int purchaseState;
	private String developerPayload;
	private String token;
	private String originalJson;
	private String signature;

	public Purchase(String itemType, String jsonPurchaseInfo, String signature)
			throws JSONException {
		this.itemType = itemType;
		originalJson = jsonPurchaseInfo;
		// Malformed JSON throws JSONException here; missing keys do not, because the opt getters
		// return empty text or 0 instead.
		JSONObject o = new JSONObject(originalJson);
		orderId = o.optString("orderId");
		packageName = o.optString("packageName");
		sku = o.optString("productId");
		purchaseTime = o.optLong("purchaseTime");
		purchaseState = o.optInt("purchaseState");
		developerPayload = o.optString("developerPayload");
		// Reads token and falls back to purchaseToken when the token key is absent.
		token = o.optString("token", o.optString("purchaseToken"));
		this.signature = signature;
	}



	public String getDeveloperPayload() {
		return developerPayload;
	}



	public String getItemType() {
		return itemType;
	}



	public String getOrderId() {
		return orderId;
	}



	public String getOriginalJson() {
		return originalJson;
	}


	public String getPackageName() {
		return packageName;
	}


	/**
	 * 支付状态
	 */
	public int getPurchaseState() {
		return purchaseState;
	}


	public long getPurchaseTime() {
		return purchaseTime;
	}


	public String getSignature() {
		return signature;
	}


	public String getSku() {
		return sku;
	}


	public String getToken() {
		return token;
	}



	@Override
	public String toString() {
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}


}
