/*
 * Holds the objects one game shares (coordinates box, drawer, sound player, display and owning
 * activity) and hands drawing to the drawer. The constructor reads the sound settings from the
 * database to build the sound player before the drawer, which receives it.
 */
package com.zalrarex.android.cards_house.abstracts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.widget.Toast;

import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.media.SoundPleer;

public abstract class AGame {

	public AGameActivity context;
	public Toast toaster;
	public ACoordinatesBox coordsBox;
	public ADrawer drawer;
	public ADisplay display;

	public AGame(int width, int height, ADisplay display, Context context) {
		Log.e("cardello", "AGame()");
		// The subclass factories run before display and context are assigned, so
		// createCoordinatesBox and createDrawer must not read those fields.
		coordsBox = createCoordinatesBox(width, height, this);
		DbLink dbLink = new DbLink(context);
		soundPleer = new SoundPleer(context, dbLink.isSoundOn(),
				dbLink.getSoundVolume());
		drawer = createDrawer(context, width, height, this, soundPleer);
		this.display = display;
		// The context must be an AGameActivity, or this cast throws.
		this.context = (AGameActivity) context;
		Log.e("cardello", "AGameFinish()");
	}

	public abstract ACoordinatesBox createCoordinatesBox(int width,
			int height, AGame game);

	public abstract ADrawer createDrawer(Context context, int width,
			int height, AGame game, SoundPleer soundPleer);

	public void updateMoney(){
		
	}
	
	public ACoordinatesBox getCoordsBox() {
		return coordsBox;
	}
	
	public ADrawer getDrawer() {
		return drawer;
	}

	public SoundPleer soundPleer;

	public void draw(Canvas canvas) {
		drawer.draw(canvas);
	}

	public AGameActivity getContext() {
		return context;
	}
}
