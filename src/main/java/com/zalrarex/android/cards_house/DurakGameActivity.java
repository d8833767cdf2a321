/*
 * Hosts a durak game on a DurakDisplay and owns its background music player and ad provider.
 * onCreate builds the display from Intent extras, applies the stored sound and music settings and
 * picks an ad provider. onStart, onRestart and onResume reload those settings and call
 * createNewPleer. onPause, onStop and onDestroy release the player through destroyPleer, which
 * keeps the playback position for the next start. reset, startLottery and kill_me each stop the
 * game thread and the drawer, wait briefly, recycle the drawer and finish.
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
import android.view.Window;
import android.view.WindowManager;

import com.zalrarex.android.cards_house.ad.AdMober;
import com.zalrarex.android.cards_house.ad.AdProvider;
import com.zalrarex.android.cards_house.ad.ChartBoosterer;
import com.zalrarex.android.cards_house.ad.EmptyAd;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.game_engine.DurakDisplay;
import com.zalrarex.android.cards_house.graphics.BgSubDrawer;
import com.zalrarex.android.cards_house.graphics.DirtyCoord;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.players.Dumb;
import com.zalrarex.android.cards_house.players.Player;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DurakGameActivity extends Activity {
	private DurakDisplay durakDisplay;
	private String TAG = "cardello";
	/**
	 * Set from the simple extra. A simple game never goes to the lottery from reset, and it
	 * restarts with a games count of 0.
	 */
	public boolean simple = false;
	public MediaPlayer mPleer;
	/**
	 * Playback position in milliseconds, saved by destroyPleer and sought to by createNewPleer, so
	 * the music continues instead of starting over. It is 0 before any player has been released.
	 */
	public int pleerPos = 0;
	/**
	 * EmptyAd when ad-free was bought, otherwise one of two ad providers picked at random. The
	 * start, resume, pause, stop and destroy callbacks are forwarded to it.
	 */
	public AdProvider adProvider;
	public boolean musicOn;
	public float musicVolume;
	private PowerManager.WakeLock wakeLock;
	
	@Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is called further
        // down in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);         
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        Intent intent = getIntent();
        String loser = intent.getStringExtra("loser");
		List<String> opponents = intent.getStringArrayListExtra("opponents");
		
		String arena = intent.getStringExtra("arena");
		simple = intent.getBooleanExtra("simple", false);
		ArrayList<String> rules;
		// Rules come from the Intent extras on a fresh start, or from the Bundle that
		// onSaveInstanceState filled when the activity is recreated. An Intent with no extras
		// gives an empty list.
		if (savedInstanceState == null) {
		    Bundle extras = getIntent().getExtras();
		    if(extras == null) {
		        rules = new ArrayList<String>();
		    } else {
		        rules = extras.getStringArrayList("rules");
		    }
		} else {
		    rules= (ArrayList<String>) savedInstanceState.getSerializable("rules");
		}
		List<DirtyCoord> dirtys = intent.getParcelableArrayListExtra("dirty");
		int gamesNum = intent.getIntExtra("gamesNum", 0);
		
        
        durakDisplay = new DurakDisplay(this, screenWidth, screenHeight, rules, opponents, loser, arena, dirtys, gamesNum);
        setContentView(durakDisplay);
        
        musicOn = durakDisplay.getDurakGame().dbLink.isMusicOn();
        musicVolume = durakDisplay.getDurakGame().dbLink.getMusicVolume();
        
        durakDisplay.getDurakGame().soundPleer.setSoundOn(durakDisplay.getDurakGame().dbLink.isSoundOn());
        durakDisplay.getDurakGame().soundPleer.setVolume(durakDisplay.getDurakGame().dbLink.getSoundVolume());
        
        createNewPleer(musicOn, musicVolume);
        
        if (durakDisplay.getDurakGame().dbLink.isAdFreeBuyed()) {
        	adProvider = new EmptyAd(this);
        } else {
        	// nextInt(2) returns 0 or 1, so each of the two providers has an even chance on every
        	// launch.
        	if (new Random().nextInt(2) == 0) {
            	adProvider = new AdMober(this);
            } else {
            	adProvider = new ChartBoosterer(this, "Game Over");
            }
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that onCreate reads, so a recreated activity keeps the game's
		// current rules.
		outState.putStringArrayList("rules", durakDisplay.getDurakGame().getRulesStrings());
	}
	
	public void showShop() {
		// Waits for a canvas and posts it back before pausing the display. The shop then opens on
		// top, and this activity is not finished.
		Canvas c = durakDisplay.getHolder().lockCanvas();
		while (c == null) {
		    c = durakDisplay.getHolder().lockCanvas();
		}
		durakDisplay.getHolder().unlockCanvasAndPost(c);
		durakDisplay.pause();
		Intent myIntent = new Intent(this, ShopActivity.class);
		this.startActivity(myIntent);
	}
	
	public boolean isSimple() {
		return simple;
	}
	
    @Override
	protected void onStart() {
    	// Settings are re-read from the database here and again in onRestart and onResume, so
    	// changes made while the screen was away take effect. createNewPleer builds nothing while
    	// a player still exists, so these repeated calls do not stack players.
    	musicOn = durakDisplay.getDurakGame().dbLink.isMusicOn();
    	musicVolume = durakDisplay.getDurakGame().dbLink.getMusicVolume();
        
        durakDisplay.getDurakGame().soundPleer.setSoundOn(durakDisplay.getDurakGame().dbLink.isSoundOn());
        durakDisplay.getDurakGame().soundPleer.setVolume(durakDisplay.getDurakGame().dbLink.getSoundVolume());
        
        createNewPleer(musicOn, musicVolume);
		super.onStart();
		adProvider.onStart();
	}
    
    @Override
    protected void onRestart()
    {
    	musicOn = durakDisplay.getDurakGame().dbLink.isMusicOn();
    	musicVolume = durakDisplay.getDurakGame().dbLink.getMusicVolume();
        
        durakDisplay.getDurakGame().soundPleer.setSoundOn(durakDisplay.getDurakGame().dbLink.isSoundOn());
        durakDisplay.getDurakGame().soundPleer.setVolume(durakDisplay.getDurakGame().dbLink.getSoundVolume());
        
        createNewPleer(musicOn, musicVolume);
    	super.onRestart();
    }
	
	@Override
	protected void onResume() {
		if (durakDisplay.isPaused()) {
			durakDisplay.pause();
		}
		musicOn = durakDisplay.getDurakGame().dbLink.isMusicOn();
		musicVolume = durakDisplay.getDurakGame().dbLink.getMusicVolume();
	    
	    durakDisplay.getDurakGame().soundPleer.setSoundOn(durakDisplay.getDurakGame().dbLink.isSoundOn());
	    durakDisplay.getDurakGame().soundPleer.setVolume(durakDisplay.getDurakGame().dbLink.getSoundVolume());
	    
	    createNewPleer(musicOn, musicVolume);
		super.onResume();
		adProvider.onResume();
	}
	
	@Override
	 protected void onPause() {
		// The player is released in onPause, onStop and onDestroy. destroyPleer does nothing once
		// mPleer is null, so the later calls have no effect.
		destroyPleer();
		super.onPause();
		adProvider.onPause();
	}
	
	@Override
    protected void onStop(){
		destroyPleer();
       super.onStop();
       adProvider.onStop();
    }
	
	@Override
	protected void onDestroy() {
		destroyPleer();
		super.onDestroy();
		adProvider.onDestroy();
	}
	
	
	/**
	 * Ends the game without opening another screen. It cancels the final task, records the date,
	 * stops the thread and drawer, releases music and the ad provider's context, and then
	 * finishes.
	 */
	public void kill_me() {
		durakDisplay.getDurakGame().cancelFinalTask();
		durakDisplay.getDurakGame().dbLink.updateLastDate(Main.GameEnum.DURAK);
		if (durakDisplay != null) {
			if (durakDisplay.durakThread != null) {
				durakDisplay.durakThread.setRunning(false);
			}
			durakDisplay.durakThread = null;
		}
	
		durakDisplay.getDurakGame().getDrawer().stopDrawing = true;
		
	
		// The 100 ms pause gives a draw already under way time to see stopDrawing before the
		// drawer's resources are recycled.
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		

		if (durakDisplay != null && durakDisplay.getDurakGame() != null && durakDisplay.getDurakGame().getDrawer() != null) {
			durakDisplay.getDurakGame().getDrawer().recycle();
		}
		destroyPleer();
		adProvider.releaseContext();
		finish();
	}
	
	public void reset() {
		durakDisplay.getDurakGame().dbLink.updateLastDate(Main.GameEnum.DURAK);
		if (durakDisplay.durakThread != null) {
			durakDisplay.durakThread.pause();
		}
		durakDisplay.pause();
		Intent intent = getIntent();
		if (durakDisplay != null && durakDisplay.getDurakGame() != null && durakDisplay.getDurakGame().getDrawer() != null) {
			durakDisplay.getDurakGame().getDrawer().recycle();
		}
		System.gc();
		// The lottery is entered only when the game reports zero wins left and this is not a
		// simple game. Otherwise the Intent that launched this activity is reused with refreshed
		// extras to start the next round.
		if ((durakDisplay.getDurakGame().getWinsBeforeLottery() == 0) && !simple) {
		 	startLottery();	
		} else {
			
	        ArrayList<String> opponents = new ArrayList<String>();
	        for (Player opp : durakDisplay.getDurakGame().getPlayersWheel().getOpponents()) {
	        	// Each opponent is cast to Dumb to read its brain enum, and its string form is
	        	// what onCreate later reads under opponents.
	        	opponents.add(Comphead.translateBrain(((Dumb) opp).getBrainEnum()));
	        }
	        intent.putStringArrayListExtra("opponents", opponents);
	        
	        
	        // A computer loser is stored by its brain name, and a human loser as gamer.
	        if (durakDisplay.getDurakGame().getPlayersWheel().getLoser().isComputer()) {
	        	intent.putExtra("loser", Comphead.translateBrain(((Dumb) durakDisplay.getDurakGame().getPlayersWheel().getLoser()).getBrainEnum()));
	        } else {
	        	intent.putExtra("loser", "gamer");
	        }
	        intent.putExtra("arena", durakDisplay.getDurakGame().getDrawer().getArenaString());
	        intent.putParcelableArrayListExtra("dirty", durakDisplay.getDurakGame().getDrawer().getDirtyCoords());
	        intent.putStringArrayListExtra("rules", durakDisplay.getDurakGame().getRulesStrings());
	        // A simple game restarts at 0 and keeps its simple flag. Any other game takes its
	        // number from getGameNumForNextGame.
	        if (simple) {
	        	intent.putExtra("gamesNum", 0);
	        	intent.putExtra("simple", true);
	        } else {
	        	intent.putExtra("gamesNum", durakDisplay.getDurakGame().getGameNumForNextGame());
	        }
	        
			if (durakDisplay.durakThread != null) {
				durakDisplay.durakThread.setRunning(false);
				durakDisplay.durakThread = null;
			}
			
			durakDisplay.getDurakGame().getDrawer().stopDrawing = true;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			
			if (durakDisplay != null && durakDisplay.getDurakGame() != null && durakDisplay.getDurakGame().getDrawer() != null) {
				durakDisplay.getDurakGame().getDrawer().recycle();
			}
			
			destroyPleer();
			// The old player is released and this activity finished before the relaunch, so only
			// one game screen and one music player exist afterwards.
			finish();
			startActivity(intent);
		}
	}

	public void startLottery() {
		durakDisplay.getDurakGame().dbLink.updateLastDate(Main.GameEnum.DURAK);
		// Each trip to the lottery adds one to the stored wins-before-lottery counter for durak.
		int winsNow = durakDisplay.getDurakGame().dbLink.getWinsBeforeLottery(Main.GameEnum.DURAK);
		durakDisplay.getDurakGame().dbLink.updateWinsBeforeLottery(Main.GameEnum.DURAK, winsNow + 1);

		
		Canvas c = durakDisplay.getHolder().lockCanvas();
		while (c == null) {
		    c = durakDisplay.getHolder().lockCanvas();
		}
		durakDisplay.getHolder().unlockCanvasAndPost(c);
		
		durakDisplay.pause();

		Intent myIntent = new Intent(this, LotteryActivity.class);
		myIntent.putExtra("game", Main.translateGameEnum(Main.GameEnum.DURAK));

		if (durakDisplay.durakThread != null) {
			durakDisplay.durakThread.setRunning(false);
		}
		durakDisplay.durakThread = null;
	
		durakDisplay.getDurakGame().getDrawer().stopDrawing = true;
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		
		if (durakDisplay != null && durakDisplay.getDurakGame() != null && durakDisplay.getDurakGame().getDrawer() != null) {
			durakDisplay.getDurakGame().getDrawer().recycle();
		}
		
		destroyPleer();
		finish();
		this.startActivity(myIntent);
		
	}
	
	/**
	 * Builds a looping player for the asset named by getMusicString, but only when music is on, no
	 * player exists and the name is not empty. The given settings are stored in every case, even
	 * when no player is built.
	 */
	public void createNewPleer(boolean musicOn, float musicVolume) {
		this.musicOn = musicOn;
		this.musicVolume = musicVolume;
		if (musicOn && mPleer == null && !getMusicString().equals("")) {
			mPleer = new MediaPlayer(); 
			mPleer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					// Only the player that is still held in mPleer is started when it reports
					// ready.
					if (mp == mPleer) {
						mp.start();
					}
				}
				
			});
			
			mPleer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPleer.setVolume(musicVolume, musicVolume);
			try {
					AssetFileDescriptor afd = getAssets().openFd(getMusicString());
			    mPleer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			    afd.close();
			    mPleer.setLooping(true);
			    mPleer.prepare();
			} catch (IOException e) {

			}
			// Resumes from the position destroyPleer saved, which is 0 on the first start.
			mPleer.seekTo(pleerPos);
			mPleer.start();
		}
	}
	
	public void destroyPleer() {
		if (mPleer != null) {
			// The position is read before reset and release, because it cannot be read afterwards.
			// Nulling the field lets the next createNewPleer build a fresh player.
			pleerPos = mPleer.getCurrentPosition();
			mPleer.reset();
			mPleer.release();
			mPleer = null;
		}
	}
	
	public String getMusicString() {
		// Returns an empty string when any link from display to background is null, and
		// createNewPleer treats that as no music to play.
		return (durakDisplay != null && durakDisplay.getDurakGame() != null && durakDisplay.getDurakGame().getDrawer() != null && durakDisplay.getDurakGame().getDrawer().bg != null) ? BgSubDrawer.translateMusic(durakDisplay.getDurakGame().getDrawer().bg) : "";
	}

	public void setMusicOn(boolean musicOn) {
		this.musicOn = musicOn;
	}
	
	/**
	 * Applies the volume at once to a live player, with the same level on the left and right
	 * channels.
	 */
	public void setVolume(float volume) {
		musicVolume =  volume;
		if (mPleer != null) {
			mPleer.setVolume(volume, volume);
		}
	}
}
