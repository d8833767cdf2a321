/*
 * Game object for the info screen. On construction it creates an exit fade loader at screen size
 * and a sound player. The player's on/off state and volume are read once from the database. It
 * overrides the factory methods for its coordinates box and drawer.
 */
package com.zalrarex.android.cards_house.info;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.ExitLoader;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class Info extends AGame {

    public ExitLoader exitLoader;

    public SoundPleer soundPleer;

    public Info(int width, int height, ADisplay display, Context context) {
        super(width, height, display, context);

        // The drawer paints this loader last, and the back key in InputInfoController starts its
        // fade.
        exitLoader = new ExitLoader(context, width, height);

        DbLink dbLink = new DbLink(context);
        soundPleer = new SoundPleer(context, dbLink.isSoundOn(), dbLink.getSoundVolume());
    }

    @Override
    public InfoDrawer getDrawer() {
        return (InfoDrawer) drawer;
    }

    @Override
    public ACoordinatesBox createCoordinatesBox(int width, int height, AGame game) {
        return new InfoCoordinatesBox(width, height, (Info) game);
    }

    @Override
    public InfoDrawer createDrawer(Context context, int width, int height, AGame game, SoundPleer soundPleer) {
        // The drawer is built with the BIG deck content; the soundPleer argument is not passed to
        // it.
        return new InfoDrawer(context, width, height, (Info) game, CardSubDrawer.DeckContentEnum.BIG);
    }
}
