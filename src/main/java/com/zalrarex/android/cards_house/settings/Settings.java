/*
 * Game object for the settings screen. Its constructor builds the exit loader at the game size and
 * a sound player set up from the sound switch and volume read through DbLink. It also supplies a
 * SettingsCoordinatesBox and a SettingsDrawer through AGame's factory methods.
 */
package com.zalrarex.android.cards_house.settings;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.ExitLoader;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class Settings extends AGame {

    public ExitLoader exitLoader;
    public SoundPleer soundPleer;

    public Settings(int width, int height, ADisplay context, Context baseContext) {
        super(width, height, context, baseContext);
        this.exitLoader = new ExitLoader(baseContext, width, height);
        // Sound settings are read once, here, when the screen's game object is built.
        DbLink dbLink = new DbLink(baseContext);
        this.soundPleer = new SoundPleer(baseContext, dbLink.isSoundOn(), dbLink.getSoundVolume());
    }

    @Override
    public SettingsDrawer getDrawer() {
        // The cast succeeds only while the drawer field holds a SettingsDrawer, the type that
        // createDrawer builds.
        return (SettingsDrawer) this.drawer;
    }

    @Override
    public ACoordinatesBox createCoordinatesBox(int realScreenWidth, int realScreenHeight, AGame currentGame) {
        return new SettingsCoordinatesBox(realScreenWidth, realScreenHeight, (Settings) currentGame);
    }

    @Override
    public SettingsDrawer createDrawer(Context baseContext, int gameWidth, int gameHeight, AGame currentGame,
                                       SoundPleer soundPleer) {
        // Builds the drawer for this game with the BIG deck content option.
        return new SettingsDrawer(baseContext, gameWidth, gameHeight, (Settings) currentGame,
                                     CardSubDrawer.DeckContentEnum.BIG);
    }
}
