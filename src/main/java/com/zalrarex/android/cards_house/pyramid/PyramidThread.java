/*
 * Thread for the pyramid screen that passes the surface holder, display and game to AThread
 * unchanged and adds no behavior of its own.
 */
package com.zalrarex.android.cards_house.pyramid;

import android.view.SurfaceHolder;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AThread;

public class PyramidThread extends AThread{

	public PyramidThread(SurfaceHolder surfaceHolder, ADisplay display, AGame game) {
		super(surfaceHolder, display, game);
	}

}
