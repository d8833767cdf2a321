/*
 * Stand-in for the in-app billing helper's purchase record (see IabHelper).
 */
package com.zalrarex.android.cards_house.billing;

public class Purchase {
	private String sku;
	private String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
