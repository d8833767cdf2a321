/*
 * A base activity that sets up a full-screen game view sized to the screen, which keeps the screen
 * on, along with background music from an asset and an ad provider. Subclasses supply the display,
 * the music asset name and extra setup. Each start, restart and resume rereads the music and sound
 * settings from the database and recreates the music player. Pause, stop and destroy release the
 * player and keep its position, so the music continues where it stopped. kill_me tears everything
 * down before finishing.
 */
package com.zalrarex.android.cards_house.abstracts;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.zalrarex.android.cards_house.ad.AdMober;
import com.zalrarex.android.cards_house.ad.AdProvider;
import com.zalrarex.android.cards_house.ad.ChartBoosterer;
import com.zalrarex.android.cards_house.ad.EmptyAd;
import com.zalrarex.android.cards_house.db.DbLink;

import java.io.IOException;
import java.util.Random;

public abstract class AGameActivity extends Activity {

	public DbLink dbLink;
	public ADisplay display;

	public boolean musicOn;
	public float musicVolume;

	private PowerManager.WakeLock wakeLock;
	private String TAG = "cardello";
	public MediaPlayer mPleer;
	public int pleerPos = 0;

	public AdProvider adProvider;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "AGameActivity OnCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		// Creating the display also builds the game and its sound player, which the settings below
		// are applied to.
		display = createNewDisplay(this, width, height);
		setContentView(display);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);

		dbLink = new DbLink(this);

		// Subclass setup runs after dbLink exists and before the sound settings are applied.
		specificOnCreate(savedInstanceState);

		// Sound Pleer
		musicOn = dbLink.isMusicOn();
		musicVolume = dbLink.getMusicVolume();

		display.getGame().soundPleer.setSoundOn(dbLink.isSoundOn());
		display.getGame().soundPleer.setVolume(dbLink
				.getSoundVolume());

		if (musicOn) {
			createNewPleer(musicOn, musicVolume);
		}
		// Without the ad-free purchase, nextInt(2) picks one of two ad classes with equal odds: 0
		// gives the first and 1 the second.
		if (dbLink.isAdFreeBuyed()) {
			adProvider = new EmptyAd(this);
		} else {
			Random r = new Random();
			int i = r.nextInt(2);
			if (i == 0) {
				adProvider = new AdMober(this);
			} else {
				adProvider = new ChartBoosterer(this, "Game Over");
			}
		}
	}

	public abstract void specificOnCreate(Bundle savedInstanceState);

	public abstract ADisplay createNewDisplay(AGameActivity context,
			int width, int height);

	public abstract void reset();

	
	
	@Override
	protected void onStart() {
		Log.e(TAG, "AGameActivity OnStart");
		musicOn = dbLink.isMusicOn();
		musicVolume = dbLink.getMusicVolume();
		display.getGame().soundPleer.setSoundOn(dbLink.isSoundOn());
		display.getGame().soundPleer.setVolume(dbLink
				.getSoundVolume());
		// This call does not check musicOn; createNewPleer itself does nothing when music is off.
		createNewPleer(musicOn, musicVolume);
		super.onStart();
		adProvider.onStart();
	}

	@Override
	protected void onRestart() {
		Log.e(TAG, "AGameActivity onRestart");
		musicOn = dbLink.isMusicOn();
		musicVolume = dbLink.getMusicVolume();
		display.getGame().soundPleer.setSoundOn(dbLink.isSoundOn());
		display.getGame().soundPleer.setVolume(dbLink
				.getSoundVolume());
		createNewPleer(musicOn, musicVolume);
		display.getGame().getDrawer().loadBitmaps();
		super.onRestart();
		
	}

	@Override
	protected void onResume() {
		Log.e(TAG, "AGameActivity onResume");
		// isPaused is true here after the HOME key paused the display; pause() toggles it back,
		// the bitmaps are reloaded and drawing is enabled again.
		if (display.isPaused()) {
			display.pause();
			display.getGame().getDrawer().loadBitmaps();
			display.getGame().getDrawer().stopDrawing=false;
			display.getGame().updateMoney();
		}
		musicOn = dbLink.isMusicOn();
		musicVolume = dbLink.getMusicVolume();
		display.getGame().soundPleer.setSoundOn(dbLink.isSoundOn());
		display.getGame().soundPleer.setVolume(dbLink
				.getSoundVolume());
		createNewPleer(musicOn, musicVolume);
		super.onResume();
		adProvider.onResume();
		
	}

	@Override
	protected void onPause() {
		Log.e(TAG, "AGameActivity onPause");
		destroyPleer();
		super.onPause();
		adProvider.onPause();
	}

	@Override
	protected void onStop() {
		Log.e(TAG, "AGameActivity onStop");
		destroyPleer();
		super.onStop();
		adProvider.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "AGameActivity onDestroy");
		destroyPleer();
		super.onDestroy();
		adProvider.onDestroy();
	}

	public void kill_me() {
		Log.e(TAG, "AGameActivity kill_me");
		if (display != null) {
			// The thread flag is cleared but the thread is not joined; the 100 ms sleep below
			// gives the render loop, which checks its flag on every pass, time to exit before the
			// drawer's bitmaps are recycled.
			if (display.thread != null) {
				display.thread.setRunning(false);
				display.thread = null;
			}
		}

		display.getGame().getDrawer().stopDrawing=true;
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {

		}
		
		if (display != null
				&& display.getGame() != null
				&& display.getGame().getDrawer() != null) {
			display.getGame().getDrawer().recycle();
		}
		destroyPleer();
		
		adProvider.releaseContext();

		Log.e(TAG, "AGameActivity kill_me finish");
		finish();
		Log.e(TAG, "AGameActivity kill_me finish finish");
	}

	public abstract String getMusicString();

	public void createNewPleer(boolean musicOn, float musicVolume) {
		this.musicOn = musicOn;
		this.musicVolume = musicVolume;
		// Only one player exists at a time: repeated calls from the lifecycle callbacks do nothing
		// while mPleer is set, and an empty music name means no music.
		if ((musicOn) && (mPleer == null)) {
			if (getMusicString().equals(""))
				return;
			mPleer = new MediaPlayer();
			mPleer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Only the current player is started, not one that has already been replaced.
					if (mp == mPleer)
						mPleer.start();

				}
			});
			mPleer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPleer.setVolume(musicVolume, musicVolume);
			this.musicVolume = musicVolume;
			try {
				AssetFileDescriptor afd = getAssets()
						.openFd(getMusicString());
				try {
					mPleer.setDataSource(afd.getFileDescriptor(),
							afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
				mPleer.setLooping(true);
				mPleer.prepare();
			} catch (IOException e) {
			}
			// pleerPos, saved by destroyPleer, resumes the track where it stopped; it starts at 0.
			mPleer.seekTo(pleerPos);
			mPleer.start();
		}
	}

	public void destroyPleer() {
		if (mPleer != null) {
			// The position is saved before release. The null check lets onPause, onStop and
			// onDestroy each call this in turn.
			pleerPos = mPleer.getCurrentPosition();
			mPleer.reset();
			mPleer.release();
			mPleer = null;
		}
	}

	public void setVolume(float volume) {
		// The live player, if there is one, changes at once; the stored value is overwritten from
		// the database on the next start or resume.
		musicVolume = volume;
		if (mPleer != null) {
			mPleer.setVolume(volume, volume);
		}
	}

	public abstract void startLottery();
}
