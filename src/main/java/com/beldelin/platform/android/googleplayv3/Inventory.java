/*
 * Collects owned purchases keyed by sku in insertion order; a second purchase for the same sku
 * replaces the first but keeps its original position.
 */
package com.beldelin.platform.android.googleplayv3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases that the user owns, by sku, as IabHelper.queryInventoryAsync found them.
 */
public class Inventory {
	private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	public List<Purchase> getAllPurchases() {
		// A new list each time, so callers can change it without touching the inventory.
		return new ArrayList<Purchase>(purchases.values());
	}
}
