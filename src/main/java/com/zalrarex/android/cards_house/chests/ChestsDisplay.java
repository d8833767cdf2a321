/*
 * Supplies the Chests game and its input controller through the ADisplay factory methods, and
 * forwards the chosen settings to that game.
 */
package com.zalrarex.android.cards_house.chests;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

import java.util.List;

public class ChestsDisplay extends ADisplay {

	public ChestsDisplay(Context context, int scr_width, int scr_height) {
		super(context, scr_width, scr_height);
	}

	@Override
	public AGame createNewGame(int scr_width, int scr_height,
							   ADisplay display, Context context) {
		// setParameters casts getGame() to Chests without a check, so the game made here must stay
		// a Chests.
		return new Chests(scr_width, scr_height, display, context);
	}

	@Override
	public AInputController createInputController(AGame game, int scr_width,
			int scr_height) {
		// The controller is given the game it reads selections from.
		return new InputChestsController(game, scr_width, scr_height);
	}

	/**
	 * The settings screen's choice, handed to the game before the render thread starts.
	 */
	public void setParameters(String playersNum, String deckSize, List<String> rules, int gameNum) {
		((Chests) getGame()).setParametersAndStart(playersNum, deckSize, rules, gameNum);
	}
}
