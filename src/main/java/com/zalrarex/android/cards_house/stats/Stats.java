/*
 * Sets up the stats screen. The constructor connects to the database, loads the list of locked
 * elements and has the drawer load its bitmaps. It then creates the exit loader and a sound player
 * set from stored sound settings. The overrides give AGame the stats coordinates box and a
 * StatsDrawer built with BIG deck content.
 */
package com.zalrarex.android.cards_house.stats;

import android.content.Context;
import android.util.Log;

import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.ExitLoader;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.List;

public class Stats extends AGame {
	
	/**
	 * The database manager.
	 */
	public DbLink dbLink;
	
	/**
	 * Exit loading bar.
	 */
	public ExitLoader exitLoader;

	/**
	 * The list of locked elements.
	 */
	public List<String> lockeds;

	/**
	 * The sound player.
	 */
	public SoundPleer soundPleer;

	public Stats(int width, int height, ADisplay display, Context context) {
		// getDrawer() is used later in this constructor, so the drawer field must already be set
		// when super returns. Otherwise loadBitmaps fails.
		super(width, height, display, context);
		// Error-level logs under the "cardello" tag mark the start and end of construction.
		Log.e("cardello", "Stats()");
		// This DbLink is kept in a public field, unlike in Shop, and also supplies the sound
		// settings below.
		dbLink = new DbLink(context);
		
		// load db data
		lockeds = dbLink.getLockeds();
				
		// load stats bitmaps
		getDrawer().loadBitmaps();
		
		// exit loader
		exitLoader = new ExitLoader(context, width, height);
		
		// init sound player
		soundPleer = new SoundPleer(context, dbLink.isSoundOn(), dbLink.getSoundVolume());
		Log.e("cardello", "StatsFinish()");
	}

	@Override
	public StatsDrawer getDrawer() {
		return (StatsDrawer) drawer;
	}

	@Override
	public ACoordinatesBox createCoordinatesBox(int width, int height, AGame game) {
		return new StatsCoordinatesBox(width, height, (Stats) game);
	}

	@Override
	public StatsDrawer createDrawer(Context context, int width, int height, AGame game, SoundPleer soundPleer) {
		// The soundPleer argument is not passed to the drawer.
		return new StatsDrawer(context, width, height, (Stats) game, CardSubDrawer.DeckContentEnum.BIG);
	}

	/**
	 * Returns the list held in the field itself, loaded once in the constructor.
	 */
	public List<String> getLockeds() {
		return lockeds;
	}

}
