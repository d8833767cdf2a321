/*
 * Display for the settings screen that fills in ADisplay's factory methods. It creates a Settings
 * game and an InputSettingsController, so the controller's casts to Settings hold for the game it
 * is given.
 */
package com.zalrarex.android.cards_house.settings;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class SettingsDisplay extends ADisplay {

    public SettingsDisplay(Context context, int differenceBetweenWidthScalingAndRealWidth,
                           int differenceBetweenHeightScalingAndRealHeight) {
        super(context, differenceBetweenWidthScalingAndRealWidth, differenceBetweenHeightScalingAndRealHeight);
    }

    @Override
    public AGame createNewGame(int differenceBetweenWidthScalingAndRealWidth,
                               int differenceBetweenHeightScalingAndRealHeight, ADisplay display, Context baseContext) {
        // The two difference values go in as the width and height parameters of Settings, which
        // also uses them to size its exit loader.
        return new Settings(differenceBetweenWidthScalingAndRealWidth, differenceBetweenHeightScalingAndRealHeight,
                            display, baseContext);
    }

    @Override
    public AInputController createInputController(AGame game, int differenceBetweenWidthScalingAndRealWidth,
                                                  int differenceBetweenHeightScalingAndRealHeight) {
        return new InputSettingsController(game, differenceBetweenWidthScalingAndRealWidth,
                                              differenceBetweenHeightScalingAndRealHeight);
    }
}
