/*
 * Display for the shop screen. Its two factories pair a Shop game with an InputShopController, so
 * shop touches reach the shop drawer.
 */
package com.zalrarex.android.cards_house.shop;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class ShopDisplay extends ADisplay {

	public ShopDisplay(Context context, int viewWidth, int viewHeight) {
		super(context, viewWidth, viewHeight);
	}
	
	public AGame createNewGame(int viewWidth, int viewHeight, ADisplay display, Context context) {
		return new Shop(viewWidth, viewHeight, display, context);
	}
	
	/**
	 * The game passed in is expected to be the Shop from createNewGame, since the controller casts
	 * it.
	 */
	public AInputController createInputController(AGame game, int viewWidth, int viewHeight) {
		return new InputShopController(game, viewWidth, viewHeight);
	}

}
