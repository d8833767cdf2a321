/*
 * Hosts the main menu as a full-screen surface view (MainDisplay), sized to the display's pixels
 * and kept on, and starts the other screens from it. Each navigation method waits until the
 * surface yields a canvas, posts it back unchanged, pauses the display and then starts the target
 * activity; the two durak entries also recycle the drawer's bitmaps. The lifecycle callbacks
 * reread the music and sound settings from dbLink and bring the looping background music back
 * through createNewPleer. onPause, onStop, onDestroy and kill_me release the music through
 * destroyPleer.
 */
package com.zalrarex.android.cards_house;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalrarex.android.cards_house.main.MainDisplay;

import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity {

	private String TAG = "cardello";
	private MainDisplay mainDisplay;
	/**
	 * Cached copies of the stored music settings, overwritten from dbLink in onCreate, onStart,
	 * onRestart and onResume and by createNewPleer.
	 */
	public boolean musicOn;
	public float musicVolume;

	//pleer
	public MediaPlayer mPleer;
	/**
	 * Position handed to seekTo when a new player is built; within this class only destroyPleer
	 * writes it, setting it to 0, so each new player starts from the beginning.
	 */
	public int pleerPos = 0;
	public boolean objectsGenerated = false;
	
	private PowerManager.WakeLock wakeLock;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Log.e(TAG, "MainActivity onCreate ");
		
		//removing tittle bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//removing upper status bar (hours, battery etc)
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//keeping screen on
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//geting display params:
		DisplayMetrics metrics = new DisplayMetrics();
		// Pixel width and height of the default display, passed to MainDisplay as its drawing
		// size.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels; 
	
		// The display must exist before the settings reads below, since they all go through
		// mainDisplay.getMain().
		mainDisplay = new MainDisplay(this, screenWidth, screenHeight);
		
		//setting content view
		setContentView(mainDisplay);
		
		// Music settings are cached for createNewPleer, while sound-effect settings go straight to
		// soundPleer.
		musicOn = mainDisplay.getMain().dbLink.isMusicOn();
		musicVolume = mainDisplay.getMain().dbLink.getMusicVolume();
		
		mainDisplay.getMain().soundPleer.setSoundOn(mainDisplay.getMain().dbLink.isSoundOn());
		mainDisplay.getMain().soundPleer.setVolume(mainDisplay.getMain().dbLink.getSoundVolume());
		
		// Builds and starts the player only if music is on and no player exists yet.
		createNewPleer(musicOn, musicVolume);
		
	
	}
	
	/**
	 * Spins on lockCanvas with no delay until the surface returns a canvas, then posts it
	 * unchanged before pausing and leaving. The drawer bitmaps recycled here are reloaded by
	 * loadBitmaps in onRestart and in onResume.
	 */
	public void startShowScience()
 	{
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		if (mainDisplay != null && mainDisplay.getMain() != null
				&& mainDisplay.getMain().getDrawer() != null)
			mainDisplay.getMain().getDrawer().recycle();
		Intent myIntent = new Intent(this, DurakScienceActivity.class);
		startActivity(myIntent);
 	}
	
	/**
	 * Same handoff as startShowScience, but opens DurakGameActivity with three rule names under
	 * "rules" and true under "simple".
	 */
	public void startSimpleDurak() {
		Canvas canvas;
		// -------------------------------------------------------------------------------------------
		do {
			canvas = mainDisplay.getHolder().lockCanvas();
		} while (canvas == null);
		mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		// -------------------------------------------------------------------------------------------

		mainDisplay.pause();

		if (mainDisplay != null && mainDisplay.getMain() != null
				&& mainDisplay.getMain().getDrawer() != null)
			mainDisplay.getMain().getDrawer().recycle();
		Intent myIntent = new Intent(this, DurakGameActivity.class);
		ArrayList<String> simpleRules = new ArrayList<String>();
		simpleRules.add("teeter");
		simpleRules.add("transfer");
		simpleRules.add("ruff");
		myIntent.putStringArrayListExtra("rules", simpleRules);

		myIntent.putExtra("simple", true);

		startActivity(myIntent);
	}
 	
	/**
	 * Delegates to startShowScience.
	 */
	public void showScience () {
		startShowScience();
	}
	
	/**
	 * Same canvas handoff and pause, without recycling bitmaps, then opens LotteryActivity with
	 * "durak" under "game".
	 */
	public void showLottery () {
		
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, LotteryActivity.class);
		myIntent.putExtra("game", "durak");
		startActivity(myIntent);
 	}
	
	/**
	 * This and the show methods below share that handoff, keep the bitmaps, and differ only in the
	 * activity they open.
	 */
	public void showPyramid () {
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, PyramidActivity.class);
		startActivity(myIntent);
 	}
	
	public void showChests () {
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, ChestsSettingsActivity.class);
		startActivity(myIntent);
 	}
	
	public void showKing () {
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();

		
		Intent myIntent = new Intent(this, KingActivity.class);
		startActivity(myIntent);
	}
	

	public void showShop () {
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, ShopActivity.class);
		startActivity(myIntent);
	}
	
	public void showStats () {
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, StatsActivity.class);
		startActivity(myIntent);
	}
	
	public void showSettings () {
	    
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, SettingsActivity.class);
		startActivity(myIntent);
	}
	
	
	public void showInfo () {
		
		Canvas canvas;
		//-------------------------------------------------------------------------------------------	
			do {
				canvas = mainDisplay.getHolder().lockCanvas();
		     } while (canvas == null);
			mainDisplay.getHolder().unlockCanvasAndPost(canvas);
		//-------------------------------------------------------------------------------------------
			
		mainDisplay.pause();
		
		Intent myIntent = new Intent(this, InfoActivity.class);
		startActivity(myIntent);
	}

	/**
	 * Rebuilds the card map, rereads the settings and purchases, and restores music before calling
	 * super.onStart.
	 */
	@Override
	protected void onStart() {
		
		Log.e(TAG, "MainActivity onStart ");
		
		mainDisplay.getMain().getDrawer().generateCardsMap();

		musicOn = mainDisplay.getMain().dbLink.isMusicOn();
		musicVolume = mainDisplay.getMain().dbLink.getMusicVolume();
		
		mainDisplay.getMain().soundPleer.setSoundOn(mainDisplay.getMain().dbLink.isSoundOn());
		mainDisplay.getMain().soundPleer.setVolume(mainDisplay.getMain().dbLink.getSoundVolume());
		

		mainDisplay.getMain().dbLink.updatePurchases();
		
		createNewPleer(musicOn, musicVolume);
		
		super.onStart();
	}
	
	
	
	/**
	 * Runs before onStart when the activity returns, so the settings are read twice and
	 * createNewPleer is called twice; its null check keeps a single player. loadBitmaps restores
	 * the bitmaps that the durak launches recycled.
	 */
	@Override
	protected void onRestart() {
		Log.e(TAG, "MainActivity onRestart ");
			
		super.onRestart();
		
		mainDisplay.getMain().drawer.loadBitmaps();
		
		musicOn = mainDisplay.getMain().dbLink.isMusicOn();
		musicVolume = mainDisplay.getMain().dbLink.getMusicVolume();
		
		mainDisplay.getMain().soundPleer.setSoundOn(mainDisplay.getMain().dbLink.isSoundOn());
		mainDisplay.getMain().soundPleer.setVolume(mainDisplay.getMain().dbLink.getSoundVolume());
		

		mainDisplay.getMain().dbLink.updatePurchases();
		
		createNewPleer(musicOn, musicVolume);

		mainDisplay.getMain().drawer.loadBitmaps();
			
	}
	
	/**
	 * Always stores the arguments in the fields. Only when musOn is true and mPleer is null does
	 * it build a looping player on the music stream from asset "main_loop.ogg", with musVol on
	 * both channels. Otherwise the existing player, or the absence of one, is left as it is.
	 */
	public void createNewPleer(boolean musOn, float musVol) {
		this.musicOn = musOn;
		this.musicVolume = musVol;	
			// creating pleer
			if  ((musOn) &&  (mPleer == null)) {
				mPleer = new MediaPlayer();
				
				// Starts playback when an asynchronous prepare completes, but only if the prepared
				// player is still the current mPleer.
				mPleer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer play) {
				    if (play == mPleer) mPleer.start();
				  }
				});
				
				mPleer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPleer.setVolume(musVol, musVol);
				
				try {
					// openFd gives the asset's offset and length inside the package. The
					// descriptor can be closed once setDataSource has taken it.
					AssetFileDescriptor descriptor = getAssets().openFd("main_loop.ogg");
					mPleer.setDataSource(descriptor.getFileDescriptor(),
							descriptor.getStartOffset(), descriptor.getLength());
					descriptor.close();
					mPleer.setLooping(true);
					mPleer.prepare();
				} catch (IOException e) {
					// music is left unprepared if the asset can't be read
				}
				// Resumes from pleerPos, which is 0 after any destroyPleer.
				mPleer.seekTo(pleerPos);
				mPleer.start();
				
			}
			}
	/**
	 * Does nothing when no player exists, so the repeated calls from onPause, onStop, onDestroy
	 * and kill_me are harmless. Nulling the field lets the next createNewPleer build a fresh
	 * player.
	 */
	public void destroyPleer() {
			if (mPleer != null) {
				pleerPos = 0;
				mPleer.reset();
				mPleer.release();
				mPleer = null;
			}
	}
	
	/**
	 * Runs after onStart and onRestart, so the settings reads and createNewPleer run once more;
	 * the null check again prevents a second player.
	 */
	@Override
	protected void onResume() {
		Log.e(TAG, "MainActivity onResume ");
		
		// When the display reports being paused, calls pause() on it, reloads the bitmaps and
		// clears stopDrawing and loading before drawing resumes.
		if ( mainDisplay.isPaused()) {
			mainDisplay.pause();
			mainDisplay.getMain().drawer.loadBitmaps();
			mainDisplay.getMain().drawer.stopDrawing = false;
			mainDisplay.getMain().loading = false;
		}
		
		// Refreshes the card map, money and lives, which another screen may have changed.
		mainDisplay.getMain().getDrawer().generateCardsMap();
		mainDisplay.getMain().getDrawer().updateMoney();
		mainDisplay.getMain().getDrawer().updateGameLifes();
		
		musicOn = mainDisplay.getMain().dbLink.isMusicOn();
		musicVolume = mainDisplay.getMain().dbLink.getMusicVolume();
		
		mainDisplay.getMain().soundPleer.setSoundOn(mainDisplay.getMain().dbLink.isSoundOn());
		mainDisplay.getMain().soundPleer.setVolume(mainDisplay.getMain().dbLink.getSoundVolume());
		

		mainDisplay.getMain().dbLink.updatePurchases();
		
		createNewPleer(musicOn, musicVolume);

		super.onResume();
		
		Log.e(TAG, "MainActivity onResume finish ");
			
	}
	
	@Override
    protected void onPause() {
		
		Log.e(TAG, "MainActivity onPause ");
		
			
		// Music is released on every pause, so it never plays in the background; onResume rebuilds
		// it.
		destroyPleer();
		
		super.onPause();
	
	}
	
	@Override
	protected void onStop() {
		
		Log.e(TAG, "MainActivity onStop ");

		
		destroyPleer();
		
		
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		
		Log.e(TAG, "MainActivity onDestroy ");
		 
		destroyPleer();
		
		super.onDestroy();
	}
	
	//can be used to close Activity from outside
	public void kill_me() {

		// Clears the main thread's running flag, drops the reference to it and sets stopDrawing,
		// then releases music and finishes.
		Log.e(TAG, "MainActivity kill_me ");
		
		if (mainDisplay.mainThread != null)
			mainDisplay.mainThread.setRunning(false);
		mainDisplay.mainThread = null;
		mainDisplay.getMain().getDrawer().stopDrawing = true;

		try {
			// A fixed 100 ms wait rather than a join, giving the drawing loop time to see
			// stopDrawing.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			// waiting for the drawing thread to stop
		}

		destroyPleer();
		
		finish();
	}

	/**
	 * Changes only the cached flag; a player that is already running is unaffected until
	 * createNewPleer is called again.
	 */
	public void setMusicOn(boolean musOn) {
		musicOn = musOn;		
	}
	
	/**
	 * Changes only the cached value; a running player's volume is left as it is.
	 */
	public void setMusicVolume(float musVol) {
		musicVolume = musVol;		
	}	
	
}
