/*
 * Holds the main menu's screen size, passed in by Main's constructor, with public lists of
 * coordinates for black and red lives.
 */
package com.zalrarex.android.cards_house.main;

import com.zalrarex.android.cards_house.graphics.Coords;

import java.util.List;

public class MainCoordinatesBox {
	public int width;
	public int height;
	private Main main;

	public List<Coords> blackLifes;
	public List<Coords> redLifes;

	public MainCoordinatesBox(int width, int height, Main main) {
		this.width = width;
		this.height = height;
		this.main = main;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
