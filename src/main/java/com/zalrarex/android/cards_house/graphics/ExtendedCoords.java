package com.zalrarex.android.cards_house.graphics;

/**
 * A point with the angle, in degrees, that the thing drawn there is turned by.
 */
public class ExtendedCoords extends Coords {
	private int angle;

	public ExtendedCoords(int x, int y, int angle) {
		super(x, y);
		this.angle = angle;
	}

	public int getAngle() {
		return angle;
	}
}
