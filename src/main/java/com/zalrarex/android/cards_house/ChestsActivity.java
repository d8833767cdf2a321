/*
 * Runs one round of the chests card game on a ChestsDisplay and decides which screen follows it.
 * specificOnCreate reads the player count, deck size, game number and rule list from the launching
 * Intent (the rules come from saved state when there is one) and passes them to the display. When
 * a game ends, reset either calls startLottery or relaunches this activity with the current
 * settings. Both paths first stop the display's thread and the drawer, wait briefly, recycle the
 * drawer, and finish this activity before starting the next one.
 */
package com.zalrarex.android.cards_house;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.chests.Chests;
import com.zalrarex.android.cards_house.chests.ChestsDisplay;
import com.zalrarex.android.cards_house.chests.ChestsDrawer;
import com.zalrarex.android.cards_house.graphics.BgSubDrawer;
import com.zalrarex.android.cards_house.main.Main;

import java.util.ArrayList;
import java.util.List;

public class ChestsActivity extends AGameActivity {
	
	@Override
	public ADisplay createNewDisplay(AGameActivity gameActivity, int screenWidth,
			int screenHeight) {
		return new ChestsDisplay(gameActivity, screenWidth, screenHeight);
	}

	@Override
	public void specificOnCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		String playersNum = intent.getStringExtra("playersNum");

		String deckSize = intent.getStringExtra("deckSize");
		int gameNum = intent.getIntExtra("gameNum", 0);
		
		List<String> rules = new ArrayList<String>();
		// On a fresh start the rules come from the Intent extras, and an Intent with no extras
		// gives an empty list. On recreation they come from the saved Bundle instead.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras == null) {
		        rules = new ArrayList<String>();
		    } else {
		        rules = extras.getStringArrayList("rules");
		    }
		} else {
		    rules= (ArrayList<String>) savedInstanceState.getSerializable("rules");
		}
		
		((ChestsDisplay) display).setParameters(playersNum, deckSize, rules, gameNum);
	}

	public void showShop() {
		// Retries until the surface gives out a canvas, then posts it back unchanged. Only after
		// that is the display paused and the shop opened. This activity is not finished, so it
		// stays beneath the shop.
		Canvas c = display.getHolder().lockCanvas();
		while (c == null) {
		    c = display.getHolder().lockCanvas();
		}
		display.getHolder().unlockCanvasAndPost(c);
		display.pause();
		Intent myIntent = new Intent(this, ShopActivity.class);
		this.startActivity(myIntent);
	}
	
	/**
	 * Adds one to the stored wins-before-lottery counter for chests by reading it and writing back
	 * the value plus one. It then releases the game screen and replaces it with the lottery
	 * screen.
	 */
	@Override
	public void startLottery() {
		((Chests) display.getGame()).dbLink.updateLastDate(Main.GameEnum.CHESTS);
		int winsNow = ((Chests) display.getGame()).dbLink.getWinsBeforeLottery(Main.GameEnum.CHESTS);
		((Chests) display.getGame()).dbLink.updateWinsBeforeLottery(Main.GameEnum.CHESTS, winsNow + 1);

		Canvas c = display.getHolder().lockCanvas();
		while (c == null) {
		    c = display.getHolder().lockCanvas();
		}
		display.getHolder().unlockCanvasAndPost(c);
		
		display.pause();

		
		Intent myIntent = new Intent(this, LotteryActivity.class);
		myIntent.putExtra("game", Main.translateGameEnum(Main.GameEnum.CHESTS));
		
		
		// The render thread is told to stop and dropped, and stopDrawing is set, before the 100 ms
		// sleep. The sleep lets a frame already in progress end before the drawer's resources are
		// recycled.
		display.thread.setRunning(false);
		display.thread = null;
	
		((Chests) display.getGame()).getDrawer().stopDrawing = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		
		if (display != null && display.getGame() != null && display.getGame().getDrawer() != null) {
			((Chests) display.getGame()).getDrawer().recycle();
		}
		
		// finish is called before startActivity, so this game screen does not remain under the
		// lottery.
		finish();
		this.startActivity(myIntent);
	}
	
	@Override
	public void reset() {
		((Chests) display.getGame()).dbLink.updateLastDate(Main.GameEnum.CHESTS);
		
		if (display.thread != null) {
			display.thread.pause();
		}
		display.pause();
		Intent intent = getIntent();
		System.gc();
		
		// A count of zero games before the lottery sends the player to the lottery. Any other
		// value restarts this activity with the same player count, deck, rules and game number
		// read back from the current game.
		if ((((Chests) display.getGame()).getGamesBeforeLottery() == 0)) {
			startLottery();	
		} else {
		
		
			Intent myIntent = new Intent(this, ChestsActivity.class);
			myIntent.putExtra("playersNum", ((Chests) display.getGame()).chestsRules.getPlayersNumString());
			myIntent.putExtra("deckSize", ((Chests) display.getGame()).chestsRules.getChestsDeckEnumString());
			myIntent.putStringArrayListExtra("rules", ((Chests) display.getGame()).chestsRules.getChestsRules());
			myIntent.putExtra("gameNum", ((Chests) display.getGame()).getGamesNum());
			
		
	
			if (display.thread != null) {
				display.thread.setRunning(false);
				display.thread = null;
			}
		
			((Chests) display.getGame()).getDrawer().stopDrawing = true;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		
			if (display != null && display.getGame() != null && display.getGame().getDrawer() != null) {
				display.getGame().getDrawer().recycle();
			}
		
			finish();
			this.startActivity(myIntent);
		}
	}
	
	@Override
	public String getMusicString() {
		// Returns an empty string when any link from display to the background sub-drawer is null.
		// Otherwise it returns the music name mapped from the current background.
		return (display != null && display.getGame() != null && display.getGame().getDrawer() != null && ((ChestsDrawer) display.getGame().getDrawer()).bgSubDrawer != null) ? BgSubDrawer.translateMusic(((ChestsDrawer) display.getGame().getDrawer()).bgSubDrawer.bg) : "";
	}
}
