/*
 * Stand-in for the in-app billing helper (IabHelper) that CardelloBilling uses. Billing is a
 * store service that isn't rebuilt here: setup succeeds, the inventory owns nothing, and every
 * purchase ends unpaid (cancelled), so nothing is ever given.
 */
package com.zalrarex.android.cards_house.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private boolean disposed;

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		if (!disposed)
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		if (!disposed)
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed."), new Inventory());
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Every purchase answers at once as cancelled, with no Purchase; the real helper opens the
		// store's purchase screen and answers later through handleActivityResult.
		if (!disposed)
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User cancelled."), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (!disposed)
			listener.onConsumeFinished(purchase, new IabResult(IABHELPER_USER_CANCELLED, "Nothing to consume."));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		// Later calls are silently skipped here; the real helper throws IllegalStateException once
		// disposed.
		disposed = true;
	}
}
