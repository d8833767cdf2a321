/*
 * Sets up the shop screen. The constructor creates an exit loader and a sound player, and the
 * overrides give AGame the shop's own coordinates box and drawer. The drawer is always built with
 * BIG deck content. The soundPleer argument of createDrawer is not passed on.
 */
package com.zalrarex.android.cards_house.shop;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.ExitLoader;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class Shop extends AGame {

	/**
	 * Exit loading bar.
	 */
	public ExitLoader exitLoader;
	
	/**
	 * The sound player.
	 */
	public SoundPleer soundPleer;
		
	public Shop(int width, int height, ADisplay display, Context context) {
		super(width, height, display, context);
		
		// exit loader
		exitLoader = new ExitLoader(context, width, height);

		// init sound player
		DbLink dbLink = new DbLink(context);
		// On/off and volume are read from the database once, here, so this player keeps the values
		// it had when the shop opened.
		soundPleer = new SoundPleer(context, dbLink.isSoundOn(), dbLink.getSoundVolume());
	}
	
	@Override
	public ShopDrawer getDrawer() {
		// Only valid while drawer holds the ShopDrawer returned by createDrawer.
		return (ShopDrawer) drawer;
	}

	@Override
	public ACoordinatesBox createCoordinatesBox(int width, int height, AGame game) {
		return new ShopCoordinatesBox(width, height, (Shop) game);
	}

	@Override
	public ShopDrawer createDrawer(Context context, int width, int height, AGame game, SoundPleer soundPleer) {
		// The incoming soundPleer is ignored; the drawer gets only the context, size, game and
		// deck content.
		return new ShopDrawer(context, width, height, (Shop) game, CardSubDrawer.DeckContentEnum.BIG);
	}

}
