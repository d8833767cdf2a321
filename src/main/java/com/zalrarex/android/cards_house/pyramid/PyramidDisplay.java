/*
 * Display for the pyramid game whose factory overrides build a new Pyramid round and an
 * InputPyramidController for it, both sized to the given width and height, each call returning a
 * new instance.
 */
package com.zalrarex.android.cards_house.pyramid;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class PyramidDisplay extends ADisplay{

	public PyramidDisplay(Context context, int width, int height) {
		super(context, width, height);
	}
	
	@Override
	public AGame createNewGame(int width, int height, ADisplay display, Context context) {
		return new Pyramid(width, height, display, context);
	}
	
	@Override
	public AInputController createInputController(AGame game, int width, int height) {
		return new InputPyramidController(game, width, height);
	}
	
}
