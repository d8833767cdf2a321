/*
 * Android display for King that builds the game and the input controller the ADisplay base asks
 * for. The game number comes from saved state when it is present and otherwise from the intent
 * extras. The context must be a KingActivity, or the cast fails.
 */
package com.zalrarex.android.cards_house.king;

import android.content.Context;
import android.os.Bundle;

import com.zalrarex.android.cards_house.KingActivity;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class KingDisplay extends ADisplay {

	public KingDisplay(Context context,int scr_width,int scr_height) {
		super(context,scr_width,scr_height);
	}

	@Override
	public AGame createNewGame(int scr_width, int scr_height,
								  ADisplay display,Context context) {
		int gameNum;
		KingActivity a = ((KingActivity)context);
		if (a.savedInstanceState == null) {
			Bundle extras = a.getIntent().getExtras();
			// With no extras the number is 0. Bundle.getInt also returns 0 when the key is absent.
			gameNum = extras == null ? 0 : extras.getInt("gameNum");
		} else {
			gameNum = a.savedInstanceState.getInt("gameNum");
		}
		return new King(scr_width,scr_height,display,context,gameNum);
	}

	@Override
	public AInputController createInputController(AGame game,int scr_width,
			int scr_height) {
		return new InputKingController(game,scr_width,scr_height);
	}
}
