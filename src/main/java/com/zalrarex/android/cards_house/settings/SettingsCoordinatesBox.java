/*
 * Coordinates box for the settings screen that adds nothing to ACoordinatesBox and passes the real
 * screen size and the game straight to it.
 */
package com.zalrarex.android.cards_house.settings;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.AGame;

public class SettingsCoordinatesBox extends ACoordinatesBox {

    public SettingsCoordinatesBox(int realScreenWidth, int realScreenHeight, AGame game) {
        super(realScreenWidth, realScreenHeight, game);
    }
}
