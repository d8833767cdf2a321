/*
 * Coordinate box for Pyramid, adding nothing to ACoordinatesBox beyond taking a Pyramid.
 */
package com.zalrarex.android.cards_house.pyramid;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;

public class PyramidCoordinatesBox extends ACoordinatesBox{

	public PyramidCoordinatesBox(int width, int height, Pyramid pyramid) {
		super(width, height, pyramid);
	}
	

}
