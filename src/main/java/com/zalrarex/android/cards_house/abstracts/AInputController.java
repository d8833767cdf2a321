/*
 * Turns raw touch events into actionDown, actionMove and actionUp calls for subclasses. It also
 * gives empty hooks for clicks and for the search, menu and back keys, which the display forwards.
 */
package com.zalrarex.android.cards_house.abstracts;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class AInputController implements View.OnClickListener {
	private int width;
	private int height;

	public AGame game;

	public AInputController(AGame game, int width, int height) {
		this.width = width;
		this.height = height;
		this.game = game;
	}

	public void onTouchEvent(MotionEvent event) {

		// Both the first finger and any extra finger count as down, and the same holds for up;
		// other actions, such as cancel, are ignored.
		if ((event.getAction() == MotionEvent.ACTION_DOWN)
				|| (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
			actionDown(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			actionMove(event);

		} else if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {

			actionUp(event);
		}
	}

	protected abstract void actionDown(MotionEvent event);
	protected abstract void actionMove(MotionEvent event);
	protected abstract void actionUp(MotionEvent event);

	public void onClick(View v) {

	}

	public void onSearchKeyDown(int keyCode, KeyEvent event) {

	}

	public void onMenuKeyDown(int keyCode, KeyEvent event) {

	}

	public void onBackKeyDown(int keyCode, KeyEvent event) {

	}
}
