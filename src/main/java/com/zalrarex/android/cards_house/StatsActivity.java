/*
 * Statistics screen on AGameActivity that shows a StatsDisplay with "shop.ogg" music. It has no
 * extra creation step, and reset and startLottery do nothing.
 */
package com.zalrarex.android.cards_house;

import android.os.Bundle;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.stats.StatsDisplay;

public class StatsActivity extends AGameActivity {

	@Override
	public void specificOnCreate(Bundle savedInstanceState) {
	}

	@Override
	public ADisplay createNewDisplay(AGameActivity gameActivity, int screenWidth,
			int screenHeight) {
        return new StatsDisplay(gameActivity, screenWidth, screenHeight);
	}

	@Override
	public String getMusicString() {
		return "shop.ogg";
	}

	@Override
	public void reset() {}
	
	@Override
	 public void startLottery() {}
	
}
