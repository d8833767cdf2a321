/*
 * Sends the shop screen's touch input to the shop drawer and handles the back key. Down, move and
 * up events each go to ShopDrawer.tapOnScreen with the matching TapEnum phase, so all hit testing
 * happens in the drawer. Back plays the exit sound, calls destroyPleer on the context, then starts
 * the exit loader's darkening.
 */
package com.zalrarex.android.cards_house.shop;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class InputShopController extends AInputController {

	public InputShopController(AGame game, int width, int height) {
		super(game, width, height);
	}
	
	/**
	 * The cast needs the game's drawer to be a ShopDrawer, which Shop.createDrawer builds.
	 */
	@Override
	protected void actionDown(MotionEvent event) {
		((ShopDrawer) game.getDrawer()).tapOnScreen(GameDialogSubDrawer.TapEnum.DOWN, event);
	}
	
	@Override
	protected void actionMove(MotionEvent event) {
		((ShopDrawer) game.getDrawer()).tapOnScreen(GameDialogSubDrawer.TapEnum.MOVE, event);
	}

	@Override
	protected void actionUp(MotionEvent event) {
		((ShopDrawer) game.getDrawer()).tapOnScreen(GameDialogSubDrawer.TapEnum.UP, event);
	}

	@Override
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		((Shop) game).soundPleer.play(SoundPleer.SoundEnum.EXIT);
		// The exit sound is requested before destroyPleer runs; the exit loader starts only after
		// both.
		game.getContext().destroyPleer();
		((Shop) game).exitLoader.startDarking();
	}

}
