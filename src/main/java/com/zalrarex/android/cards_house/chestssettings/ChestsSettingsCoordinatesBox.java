/*
 * Coordinates box for the settings screen; it also keeps a typed reference to its ChestsSettings
 * game.
 */
package com.zalrarex.android.cards_house.chestssettings;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;

public class ChestsSettingsCoordinatesBox extends ACoordinatesBox {

    public ChestsSettings chestsSettings;

    public ChestsSettingsCoordinatesBox(int w,
            int h, ChestsSettings chestsSettings) {
        super(w, h, chestsSettings);
        this.chestsSettings = chestsSettings;
    }

}
