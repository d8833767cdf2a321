/*
 * Passes billing callbacks on to the shop screen by reaching its ShopDrawer through the activity's
 * display and game. Both callbacks lift the dark curtain. A purchase also shows a congratulation
 * text for the SKU and hides that SKU's buy button.
 */
package com.zalrarex.android.cards_house.shop;

import android.app.Activity;

import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.billing.CardelloBilling;
import com.zalrarex.android.cards_house.db.DbLink;

public class ShopCardelloBilling extends CardelloBilling {
	
	public ShopCardelloBilling(Activity context, DbLink dbLink) {
		super(context, dbLink);
	}

	/**
	 * Needs context to be an AGameActivity whose current game drawer is a ShopDrawer, or the casts
	 * fail.
	 */
	@Override
	public void cancelWaitScreen() {
		((ShopDrawer) ((AGameActivity) context).display.getGame().getDrawer()).darkCurtain = false;
	}

	/**
	 * The SKU is removed from showBuyButtonFlags before generateShowButtonsFlags runs, so the
	 * rebuilt flags see the changed set.
	 */
	@Override
	public void onPurchase(String sku) {
		((ShopDrawer) ((AGameActivity) context).display.getGame().getDrawer()).darkCurtain = false;
		
		((ShopDrawer) ((AGameActivity) context).display.getGame().getDrawer()).dialogLongTextSubDrawer.setTextStrings(getCongratulationTextBySku(sku));
		((ShopDrawer) ((AGameActivity) context).display.getGame().getDrawer()).drawInstruction = true;
		
		((ShopDrawer) ((AGameActivity) context).display.getGame().getDrawer()).showBuyButtonFlags.remove(sku);
		((ShopDrawer) ((AGameActivity) context).display.getGame().getDrawer()).generateShowButtonsFlags();
	}


}
