/*
 * Shop screen on AGameActivity. In specificOnCreate it creates ShopCardelloBilling with dbLink and
 * forwards buy requests to it. It also routes activity results to the billing helper and ends
 * billing in kill_me before the base teardown.
 */
package com.zalrarex.android.cards_house;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.billing.CardelloBilling;
import com.zalrarex.android.cards_house.shop.ShopCardelloBilling;
import com.zalrarex.android.cards_house.shop.ShopDisplay;
import com.zalrarex.android.cards_house.shop.ShopDrawer;

public class ShopActivity extends AGameActivity {

	public CardelloBilling cardelloBilling;
	
	/**
	 * Calls display.getGame(), so the display must already exist when the base class calls this.
	 */
	@Override
	public void specificOnCreate(Bundle savedInstanceState) {
		//cardello billing
		cardelloBilling = new ShopCardelloBilling(ShopActivity.this, dbLink);
		
		((ShopDrawer) display.getGame().getDrawer()).generateShowButtonsFlags();
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		super.onCreate(savedInstanceState);
		
		
		
		
	}

	@Override
	public ADisplay createNewDisplay(AGameActivity gameActivity, int screenWidth,
			int screenHeight) {		
        return new ShopDisplay(gameActivity, screenWidth, screenHeight);
	}

	@Override
	public String getMusicString() {
		return "shop.ogg";
	};


	
	 public void buy(String whatBuying) {
		 cardelloBilling.buy(whatBuying);
	 }
		
	 
	@Override
	public void reset() {}
	
	
	@Override
	 public void startLottery() {}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When mHelper is null the result is dropped without calling super; otherwise super
		// receives only results the helper did not handle.
		if (cardelloBilling.mHelper != null){
			if (!cardelloBilling.mHelper.handleActivityResult(requestCode,
					resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void kill_me() {
		Log.e("cardello", "ShopActivity KILL ME");
		// Billing is finished before the base kill_me tears the screen down.
		cardelloBilling.finishBillingUsage();
		super.kill_me();
	}
}
