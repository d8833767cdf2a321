/*
 * Game thread for Chests: passes the surface holder, display and game to AThread and adds nothing
 * of its own.
 */
package com.zalrarex.android.cards_house.chests;

import android.view.SurfaceHolder;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AThread;

/**
 * Поток игры
 */
public class ChestsThread extends AThread {

	public ChestsThread(SurfaceHolder surfaceHolder, ADisplay display, AGame game) {
		super(surfaceHolder, display, game);
	}

}
