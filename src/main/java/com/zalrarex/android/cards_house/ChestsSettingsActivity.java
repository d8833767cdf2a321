/*
 * Settings screen for the chests game. Its ChestsSettingsDisplay holds the selected player count,
 * deck size and rules, and startGame hands these to a new ChestsActivity with game number 0. The
 * create, lottery and reset hooks do nothing here, and the music name is fixed.
 */
package com.zalrarex.android.cards_house;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.chestssettings.ChestsSettings;
import com.zalrarex.android.cards_house.chestssettings.ChestsSettingsDisplay;

public class ChestsSettingsActivity extends AGameActivity {
	
	@Override
	public void specificOnCreate(Bundle savedInstanceState) {
	}
	
	@Override
	public void startLottery() {
	}
	
	@Override
	public void reset() {
	}
	
	@Override
	public ADisplay createNewDisplay(AGameActivity gameActivity,
			int screenWidth, int screenHeight) {
		return new ChestsSettingsDisplay(gameActivity, screenWidth, screenHeight);
	}
	
	public void startGame() {
		
		// Waits for a drawable canvas and posts it back before pausing the display. The settings
		// activity is not finished, so it stays below the game it launches.
		Canvas c = display.getHolder().lockCanvas();
		while (c == null) {
		    c = display.getHolder().lockCanvas();
		}
		display.getHolder().unlockCanvasAndPost(c);
		display.pause();
		Intent myIntent = new Intent(this, ChestsActivity.class);
		myIntent.putExtra("playersNum", ((ChestsSettings) display.getGame()).selectedPlayersNum);
		myIntent.putExtra("deckSize", ((ChestsSettings) display.getGame()).selectedDeckSize);
		myIntent.putExtra("gameNum", 0);
		myIntent.putStringArrayListExtra("rules", ((ChestsSettings) display.getGame()).selectedChestsRules);

		this.startActivity(myIntent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public String getMusicString() {
		return "science.ogg";
	}
}
