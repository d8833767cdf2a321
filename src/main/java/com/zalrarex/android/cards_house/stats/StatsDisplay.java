/*
 * Display for the stats screen. Its factories create a Stats game and an InputStatsController.
 */
package com.zalrarex.android.cards_house.stats;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class StatsDisplay extends ADisplay {

	public StatsDisplay(Context context, int viewWidth, int viewHeight) {
		super(context, viewWidth, viewHeight);
	}
	
	public AGame createNewGame(int viewWidth, int viewHeight, ADisplay display, Context context) {
		return new Stats(viewWidth, viewHeight, display, context);
	}
	
	/**
	 * The controller casts this game to Stats, so it must come from createNewGame.
	 */
	public AInputController createInputController(AGame game, int viewWidth, int viewHeight) {
		return new InputStatsController(game, viewWidth, viewHeight);
	}

}
