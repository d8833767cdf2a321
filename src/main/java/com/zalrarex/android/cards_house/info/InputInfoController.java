/*
 * Ignores all touches on the info screen. The back key plays the exit sound through the Info
 * game's own player, then asks the context to destroy its player, then starts the exit loader's
 * fade.
 */
package com.zalrarex.android.cards_house.info;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class InputInfoController extends AInputController {

	public InputInfoController(AGame main, int screenWidth, int screenHeight) {
		super(main, screenWidth, screenHeight);
	}

	@Override
	protected void actionDown(MotionEvent event) {

	}

	@Override
	protected void actionMove(MotionEvent event) {

	}

	@Override
	protected void actionUp(MotionEvent event) {

	}

	@Override
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		((Info) game).soundPleer.play(SoundPleer.SoundEnum.EXIT);
        game.getContext().destroyPleer();
		((Info) game).exitLoader.startDarking();
	}

}
