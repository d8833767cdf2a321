/*
 * Coordinates box for the shop, adding nothing to ACoordinatesBox beyond passing its arguments.
 */
package com.zalrarex.android.cards_house.shop;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.AGame;

public class ShopCoordinatesBox extends ACoordinatesBox {
	
	public ShopCoordinatesBox(int width, int height, AGame game) {
		super(width, height, game);
	}

}
