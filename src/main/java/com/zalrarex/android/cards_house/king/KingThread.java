/*
 * Binds the King display and game to the AThread loop on the given surface holder and adds no
 * behaviour of its own.
 */
package com.zalrarex.android.cards_house.king;

import android.view.SurfaceHolder;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AThread;

public class KingThread extends AThread {

	public KingThread(SurfaceHolder surfaceHolder, ADisplay kingDisplay,
			AGame king) {
		super(surfaceHolder, kingDisplay, king);
	}

}
