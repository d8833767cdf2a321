package com.zalrarex.android.cards_house.abstracts;

/**
 * Base of the coordinate boxes of the AGame screens: the screen size in px and the game.
 */
public abstract class ACoordinatesBox {

	public int width, height;
	/** The band below the end-screen buttons, as KingDrawer's SMALL_INDENT. */
	public int margin = 5;
	public AGame game;

	public ACoordinatesBox(int width, int height, AGame game) {
		this.width = width;
		this.height = height;
		this.game = game;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
