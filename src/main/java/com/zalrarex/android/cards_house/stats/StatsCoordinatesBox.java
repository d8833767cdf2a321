/*
 * Coordinates box for the stats screen; it only forwards its arguments to ACoordinatesBox.
 */
package com.zalrarex.android.cards_house.stats;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.AGame;

public class StatsCoordinatesBox extends ACoordinatesBox {
	
	public StatsCoordinatesBox(int width, int height, AGame game) {
		super(width, height, game);
	}

}
