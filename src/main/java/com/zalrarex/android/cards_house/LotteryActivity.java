/*
 * Shows the full-screen lottery after a game and reads which game sent it from the "game" extra.
 * It draws a LotteryDisplay and plays looping lottery.ogg music with settings from dbLink. It
 * picks an ad provider once: EmptyAd if an ad-free purchase is recorded, otherwise AdMober or
 * ChartBoosterer with equal odds. Each lifecycle callback runs the activity's own work and then
 * forwards to that provider. Music is created on start, restart and resume and released on pause,
 * stop and destroy, with its position kept in pleerPos. startLottery and resumeGame both end in
 * kill_me.
 */
package com.zalrarex.android.cards_house;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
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
import com.zalrarex.android.cards_house.lottery.LotteryDisplay;
import com.zalrarex.android.cards_house.main.Main;

import java.io.IOException;
import java.util.Random;

public class LotteryActivity extends Activity {
    /**
     * Assigned at the end of onCreate; every later lifecycle callback calls into it after the
     * superclass call.
     */
    public AdProvider adProvider;
    /**
     * The game that opened the lottery; kill_me uses it to update that game's last date.
     */
    public Main.GameEnum gameEnum;

    private LotteryDisplay lotteryDisplay;
    private PowerManager.WakeLock wakeLock;

    public boolean musicOn;
    public float musicVolume;

    public MediaPlayer mPleer;
    public int pleerPos = 0;
    private String TAG = "cardello";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        // Converts the string written with Main.translateGameEnum, as KingActivity sends it, back
        // into a GameEnum.
        gameEnum = Main.getGameEnum(getIntent().getStringExtra("game"));
        lotteryDisplay = new LotteryDisplay(this, screenWidth, screenHeight);
        setContentView(lotteryDisplay);

        musicOn = lotteryDisplay.getLottery().dbLink.isMusicOn();
        musicVolume = lotteryDisplay.getLottery().dbLink.getMusicVolume();
        lotteryDisplay.getLottery().soundPleer.setSoundOn(lotteryDisplay.getLottery().dbLink.isSoundOn());
        lotteryDisplay.getLottery().soundPleer.setVolume(lotteryDisplay.getLottery().dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);

        // A recorded ad-free purchase selects EmptyAd, so the ad calls in the lifecycle go to it
        // instead of a real network.
        if (lotteryDisplay.getLottery().dbLink.isAdFreeBuyed()) {
            adProvider = new EmptyAd(this);
        } else {
            // nextInt(2) returns 0 or 1: 0 picks AdMober, and 1 picks ChartBoosterer with the
            // "Level Complete" label.
            int rand = (new Random()).nextInt(2);
            if (rand == 0)
                adProvider = new AdMober(this);
            else
                adProvider = new ChartBoosterer(this, "Level Complete");
        }
    }

    /**
     * Both actions close the lottery the same way, through kill_me.
     */
    public void startLottery() {
        kill_me();
    }

    public void resumeGame() {
        kill_me();
    }

    @Override
    protected void onStart() {
        musicOn = lotteryDisplay.getLottery().dbLink.isMusicOn();
        musicVolume = lotteryDisplay.getLottery().dbLink.getMusicVolume();
        lotteryDisplay.getLottery().soundPleer.setSoundOn(lotteryDisplay.getLottery().dbLink.isSoundOn());
        lotteryDisplay.getLottery().soundPleer.setVolume(lotteryDisplay.getLottery().dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);
        super.onStart();
        // The ad provider's onStart follows the activity's, keeping the ad lifecycle in step with
        // the screen.
        adProvider.onStart();
    }

    @Override
    protected void onRestart() {
        musicOn = lotteryDisplay.getLottery().dbLink.isMusicOn();
        musicVolume = lotteryDisplay.getLottery().dbLink.getMusicVolume();
        lotteryDisplay.getLottery().soundPleer.setSoundOn(lotteryDisplay.getLottery().dbLink.isSoundOn());
        lotteryDisplay.getLottery().soundPleer.setVolume(lotteryDisplay.getLottery().dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // If the display is paused, pause() is called again and the drawer reloads its bitmaps
        // before the screen shows.
        if (lotteryDisplay.isPaused()) {
            lotteryDisplay.pause();
            lotteryDisplay.getLottery().drawer.loadBitmaps();
        }
        musicOn = lotteryDisplay.getLottery().dbLink.isMusicOn();
        musicVolume = lotteryDisplay.getLottery().dbLink.getMusicVolume();
        lotteryDisplay.getLottery().soundPleer.setSoundOn(lotteryDisplay.getLottery().dbLink.isSoundOn());
        lotteryDisplay.getLottery().soundPleer.setVolume(lotteryDisplay.getLottery().dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);
        super.onResume();
        adProvider.onResume();
    }

    @Override
    protected void onPause() {
        // Releases the music first. The later onStop and onDestroy calls find mPleer null and skip
        // the release.
        destroyPleer();
        super.onPause();
        adProvider.onPause();
    }

    @Override
    protected void onStop() {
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
     * Records the last date for the game that opened the lottery, then stops the lottery thread.
     * Nulling the thread field means a repeated call skips the stop.
     */
    public void kill_me() {
        lotteryDisplay.getLottery().dbLink.updateLastDate(gameEnum);
        if (lotteryDisplay != null)
            if (lotteryDisplay.lotteryThread != null) {
                lotteryDisplay.lotteryThread.setRunning(false);
                lotteryDisplay.lotteryThread = null;
            }

        try {
            // The 100 ms wait lets the thread finish before the drawer's resources are recycled.
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
        if (lotteryDisplay != null)
            if (lotteryDisplay.getLottery() != null)
                if (lotteryDisplay.getLottery().getDrawer() != null)
                    lotteryDisplay.getLottery().getDrawer().recycle();
        destroyPleer();
        // The ad provider lets go of this activity before finish closes it.
        adProvider.releaseContext();
        finish();
    }

    public String getMusicString() {
        return "lottery.ogg";
    }

    /**
     * Stores the settings and builds a player only when music is on and none exists yet. Because
     * the name is the constant lottery.ogg, the empty-name check always passes here.
     */
    public void createNewPleer(boolean musicOn, float musicVolume) {
        this.musicOn = musicOn;
        this.musicVolume = musicVolume;
        if (this.musicOn && mPleer == null && !getMusicString().equals("")) {
            mPleer = new MediaPlayer();
            // Starts playback only for the player that is still current, so a released one is
            // ignored.
            mPleer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaPlayer == mPleer)
                        mPleer.start();
                }
            });

            mPleer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPleer.setVolume(this.musicVolume, this.musicVolume);

            try {
                // Reads the track from the app's assets by offset and length and closes the
                // descriptor once the data source is set.
                AssetFileDescriptor afd = getAssets().openFd(getMusicString());
                try {
                    mPleer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                } finally {
                    afd.close();
                }
                mPleer.setLooping(true);
                mPleer.prepare();
            } catch (IOException ex) {
            }

            // Resumes from the saved position. With pleerPos at 0, the looping track starts from
            // the beginning.
            mPleer.seekTo(pleerPos);
            mPleer.start();
        }
    }

    public void destroyPleer() {
        if (mPleer != null) {
            // The position is saved before release so a later createNewPleer continues from it.
            // Setting mPleer to null allows a new player to be built.
            pleerPos = mPleer.getCurrentPosition();
            mPleer.reset();
            mPleer.release();
            mPleer = null;
        }
    }

    /**
     * These setters update only the fields. A running player keeps its volume until it is built
     * again.
     */
    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }


}
