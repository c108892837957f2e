/*
 * Keeps owned purchases keyed by sku: addPurchase fills the map from within the package, a second
 * purchase of the same sku replaces the first, and getAllOwnedSkus returns a copy of the keys.
 */
package com.norlavex.socialization.google.play;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
