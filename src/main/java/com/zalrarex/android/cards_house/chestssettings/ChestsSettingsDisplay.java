/*
 * Display for the chests settings screen; its factory methods pair a ChestsSettings game with an
 * InputChestsSettingsController, which ChestsSettings later casts display.inputController back to.
 */
package com.zalrarex.android.cards_house.chestssettings;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;

public class ChestsSettingsDisplay extends ADisplay{

    public ChestsSettingsDisplay(Context context, int w, int h) {
        super(context, w, h);
    }

    @Override
    public AGame createNewGame(int w, int h, ADisplay display,
        Context context) {
        return new ChestsSettings(w, h, display, context);
    }

    @Override
    public AInputController createInputController(AGame game, int w, int h) {
        return new InputChestsSettingsController(game, w, h);
    }

}
