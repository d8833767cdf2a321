/*
 * Pyramid game screen on AGameActivity: it supplies a PyramidDisplay and picks its music from the
 * drawer's current background through BgSubDrawer.translateMusic. reset and startLottery both stop
 * the drawing thread, wait, recycle the drawer's bitmaps, finish and start another activity: the
 * same launching intent for reset, and LotteryActivity for startLottery. showShop only pauses,
 * keeping this activity and its bitmaps.
 */
package com.zalrarex.android.cards_house;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.graphics.BgSubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.pyramid.Pyramid;
import com.zalrarex.android.cards_house.pyramid.PyramidDisplay;
import com.zalrarex.android.cards_house.pyramid.PyramidDrawer;

public class PyramidActivity extends AGameActivity {

	@Override
	public void specificOnCreate(Bundle savedInstanceState) {
		
	}

	@Override
	public ADisplay createNewDisplay(AGameActivity gameActivity, int screenWidth,
			int screenHeight) {
        return new PyramidDisplay(gameActivity, screenWidth, screenHeight);
	}

	@Override
	public String getMusicString() {
		// Returns "" when display, game, drawer or bgSubDrawer is null; otherwise returns the
		// music name for the current bg.
		return (display != null  && display.getGame() != null && display.getGame().getDrawer() != null && ((PyramidDrawer) display.getGame().getDrawer()).bgSubDrawer != null) ? ((BgSubDrawer.translateMusic(((PyramidDrawer) display.getGame().getDrawer()).bgSubDrawer.bg))) : "" ;
	}

	
	/**
	 * Restarts the screen by finishing and relaunching its own intent, so the original extras
	 * carry over. Pausing, setting stopDrawing, the waits and stopping the thread all come before
	 * recycle, so the bitmaps are freed only after drawing has stopped.
	 */
	@Override
	public void reset() {
		System.gc();
		
		if (display!= null && display.thread != null) display.thread.pause();
		if (display!= null ) display.pause();
		// Captured before finish so the relaunch reuses the same intent.
		Intent intent = getIntent();
			
		if (display != null && display.getGame()!= null && display.getGame().getDrawer() != null)
		display.getGame().getDrawer().stopDrawing = true;
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// waiting for the drawing to stop
		}
		
		if (display != null) {
			if (display!= null && display.thread != null) display.thread.setRunning(false);
			display.thread = null;
		}
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// waiting for the thread to stop
		}
		
		if (display != null && display.getGame()!= null && display.getGame().getDrawer() != null)
			display.getGame().getDrawer().recycle();
		
		finish();
		startActivity(intent);
		
	}
	
	/**
	 * Unlike MainActivity.showLottery, this finishes the activity after recycling. It passes the
	 * pyramid game name under "game".
	 */
	@Override
	 public void startLottery() {
		
		Canvas canvas;
			 do {
					canvas = display.getHolder().lockCanvas();
			     } while (canvas == null);
				display.getHolder().unlockCanvasAndPost(canvas);
			//-------------------------------------------------------------------------------------------
				
			display.pause();
			
			Intent myIntent = new Intent(this, LotteryActivity.class);
			myIntent.putExtra("game", Main.translateGameEnum(Main.GameEnum.PYRAMID));
			
			if (display!= null && display.thread != null) display.thread.setRunning(false);
			display.thread = null;
			 
			((Pyramid) display.getGame()).getDrawer().stopDrawing = true;
			 
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// waiting for the drawing to stop
			}
			
			if (display != null && display.getGame()!= null && display.getGame().getDrawer() != null)
				display.getGame().getDrawer().recycle();
			
			finish();
			startActivity(myIntent);
			
					
		}
	
	 public void showShop () {
			
			Canvas canvas;
			//-------------------------------------------------------------------------------------------	
				do {
					canvas = display.getHolder().lockCanvas();
			     } while (canvas == null);
				display.getHolder().unlockCanvasAndPost(canvas);
			//-------------------------------------------------------------------------------------------
				
			display.pause();
			
			Intent myIntent = new Intent(this, ShopActivity.class);
			startActivity(myIntent);
		}

	

	
}
