/*
 * Stand-in for the in-app billing helper's inventory (see IabHelper): the purchases owned, by sku.
 */
package com.zalrarex.android.cards_house.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
