/*
 * Coordinates box for the info screen; it adds nothing and only passes the size and game up to
 * ACoordinatesBox.
 */
package com.zalrarex.android.cards_house.info;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.AGame;

public class InfoCoordinatesBox extends ACoordinatesBox {

    public InfoCoordinatesBox(int width, int height, AGame game) {
        super(width, height, game);
    }
}
