/*
 * Display for the info screen. It overrides the two ADisplay factory methods, so it pairs an Info
 * game with an InputInfoController.
 */
package com.zalrarex.android.cards_house.info;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class InfoDisplay extends ADisplay {

	public InfoDisplay(Context context, int scrWidth, int scrHeight) {
		super(context, scrWidth, scrHeight);
	}

	@Override
	public AGame createNewGame(int width, int height, ADisplay display,
			Context context) {
		return new Info(width, height, display, context);
	}

	@Override
	public AInputController createInputController(AGame game, int screenWidth,
			int screenHeight) {
		// The controller receives the screen size rather than the game size.
		return new InputInfoController(game, screenWidth, screenHeight);
	}

}
