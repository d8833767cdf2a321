/*
 * Runs a full-screen screen that hosts a DurakScienceDisplay surface and plays a looping
 * background track from the app's assets. Music and sound settings are read from the science
 * game's dbLink when the activity is created and again on each start, restart and resume. The
 * player is released on pause, stop and destroy, and its playback position is kept in pleerPos so
 * the track carries on where it stopped. startGame pauses the screen and passes the rules added on
 * it to DurakGameActivity. kill_me stops the drawing thread, recycles the drawer's resources and
 * finishes the activity.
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

import com.zalrarex.android.cards_house.science.DurakScienceDisplay;

import java.io.IOException;

public class DurakScienceActivity extends Activity {
    private DurakScienceDisplay durakScienceDisplay;
    private PowerManager.WakeLock wakeLock;

    /**
     * Copies of the stored music settings, refreshed from dbLink in each lifecycle callback and
     * passed to createNewPleer.
     */
    public boolean musicOn;
    public float musicVolume;

    public MediaPlayer mPleer;
    /**
     * Playback position in milliseconds, saved by destroyPleer and restored with seekTo in
     * createNewPleer; 0 means the first play starts at the beginning of the track.
     */
    public int pleerPos = 0;
    private String TAG = "cardello";


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this runs
        // before the display is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DisplayMetrics dm = new DisplayMetrics();
        // The screen size in pixels is handed to the display so it can lay itself out for this
        // device.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        durakScienceDisplay = new DurakScienceDisplay(this, screenWidth, screenHeight);
        setContentView(durakScienceDisplay);

        musicOn = durakScienceDisplay.getDurakScience().dbLink.isMusicOn();
        musicVolume = durakScienceDisplay.getDurakScience().dbLink.getMusicVolume();
        musicOn = durakScienceDisplay.durakScience.dbLink.isMusicOn();
        musicVolume = durakScienceDisplay.durakScience.dbLink.getMusicVolume();
        // The sound-effect player gets its on/off state and volume from the stored settings,
        // separately from the music player.
        durakScienceDisplay.durakScience.soundPleer.setSoundOn(durakScienceDisplay.durakScience.dbLink.isSoundOn());
        durakScienceDisplay.durakScience.soundPleer.setVolume(durakScienceDisplay.durakScience.dbLink.getSoundVolume());

        // Starts the music here; the onStart and onResume calls that follow find mPleer already
        // set and do not create a second player.
        createNewPleer(musicOn, musicVolume);
    }

    public void startGame() {
        // lockCanvas returns null while the surface is unavailable, so the loop retries until a
        // canvas is obtained and then posts it straight back.
        Canvas c = durakScienceDisplay.getHolder().lockCanvas();
        while (c == null) {
            c = durakScienceDisplay.getHolder().lockCanvas();
        }
        durakScienceDisplay.getHolder().unlockCanvasAndPost(c);

        // Pauses the display and releases the music before the game activity opens; pleerPos keeps
        // the track position for when this screen comes back.
        durakScienceDisplay.pause();
        destroyPleer();


        Intent myIntent = new Intent(this, DurakGameActivity.class);
        // The list of rules added on this screen travels to DurakGameActivity under the key
        // "rules".
        myIntent.putStringArrayListExtra("rules", durakScienceDisplay.getDurakScience().getAddedRules());
        startActivity(myIntent);
    }

    @Override
    protected void onStart() {
        // Settings are read again here so that any changes saved while this activity was hidden
        // take effect when it returns.
        musicOn = durakScienceDisplay.durakScience.dbLink.isMusicOn();
        musicVolume = durakScienceDisplay.durakScience.dbLink.getMusicVolume();
        durakScienceDisplay.durakScience.soundPleer.setSoundOn(durakScienceDisplay.durakScience.dbLink.isSoundOn());
        durakScienceDisplay.durakScience.soundPleer.setVolume(durakScienceDisplay.durakScience.dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);
        super.onStart();
    }

    @Override
    protected void onRestart() {
        musicOn = durakScienceDisplay.durakScience.dbLink.isMusicOn();
        musicVolume = durakScienceDisplay.durakScience.dbLink.getMusicVolume();
        durakScienceDisplay.durakScience.soundPleer.setSoundOn(durakScienceDisplay.durakScience.dbLink.isSoundOn());
        durakScienceDisplay.durakScience.soundPleer.setVolume(durakScienceDisplay.durakScience.dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // When the display is paused (startGame pauses it), pause() is called again, the drawer
        // reloads its bitmaps and drawing is turned back on before the screen shows.
        if (durakScienceDisplay.isPaused()) {
            durakScienceDisplay.pause();
            durakScienceDisplay.durakScience.drawer.loadBitmaps();
            durakScienceDisplay.durakScience.drawer.stopDrawing = false;
        }
        // The money shown is refreshed on every resume, for example after coming back from
        // DurakGameActivity.
        durakScienceDisplay.getDurakScience().updateMoney();
        musicOn = durakScienceDisplay.durakScience.dbLink.isMusicOn();
        musicVolume = durakScienceDisplay.durakScience.dbLink.getMusicVolume();
        durakScienceDisplay.durakScience.soundPleer.setSoundOn(durakScienceDisplay.durakScience.dbLink.isSoundOn());
        durakScienceDisplay.durakScience.soundPleer.setVolume(durakScienceDisplay.durakScience.dbLink.getSoundVolume());

        createNewPleer(musicOn, musicVolume);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Releasing the player here is enough; the later onStop and onDestroy calls find mPleer
        // null and do nothing.
        destroyPleer();
        super.onPause();
    }

    @Override
    protected void onStop() {
        destroyPleer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        destroyPleer();
        super.onDestroy();
    }

    /**
     * Tears down only when a drawing thread exists. Setting the thread field to null means a
     * second call skips this block, but it still releases the music and finishes.
     */
    public void kill_me() {
        if (durakScienceDisplay != null)
            if (durakScienceDisplay.durakScienceThread != null) {
                durakScienceDisplay.durakScienceThread.setRunning(false);
                durakScienceDisplay.durakScienceThread = null;
                durakScienceDisplay.durakScience.drawer.stopDrawing = true;
                try {
                    // The 100 ms wait gives the thread time to see setRunning(false) and
                    // stopDrawing before the drawer's resources are recycled.
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                if (durakScienceDisplay != null)
                    if (durakScienceDisplay.durakScience != null)
                        if (durakScienceDisplay.durakScience.drawer != null)
                            durakScienceDisplay.durakScience.drawer.recycle();
            }
        destroyPleer();
        finish();
    }


    /**
     * Stores the arguments. It builds a player only when music is on, no player exists yet and the
     * asset name is not empty. If onStart and then onResume both call it, the second call only
     * updates the fields.
     */
    public void createNewPleer(boolean musicOn, float musicVolume) {
        this.musicOn = musicOn;
        this.musicVolume = musicVolume;
        if (this.musicOn && mPleer == null && !getMusicString().equals("")) {
            mPleer = new MediaPlayer();
            // Starts playback only if the prepared player is still the current mPleer, so a player
            // that has already been released or replaced is ignored.
            mPleer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    if (mediaPlayer == mPleer)
                        mPleer.start();
                }
            });

            mPleer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPleer.setVolume(this.musicVolume, this.musicVolume);

            try {
                // The asset is opened as a file descriptor with an offset and length because it is
                // read from inside the app package; the descriptor is closed in finally once
                // setDataSource has it.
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

            // Seeks to the saved position, so after a pause at 42000 ms the looping track resumes
            // at 42 seconds.
            mPleer.seekTo(pleerPos);
            mPleer.start();
        }
    }

    public void destroyPleer() {
        if (mPleer != null) {
            // The position is saved before reset and release. Nulling the field lets the next
            // createNewPleer build a fresh player.
            pleerPos = mPleer.getCurrentPosition();
            mPleer.reset();
            mPleer.release();
            mPleer = null;
        }
    }

    /**
     * A constant non-empty asset name, so the empty-name check in createNewPleer always passes for
     * this screen.
     */
    public String getMusicString() {
        return "science.ogg";
    }


    /**
     * The setters change only the fields; a player that is already running keeps its volume until
     * createNewPleer builds a new one.
     */
    public void setMusicOn(boolean musicOn) {
        this.musicOn = musicOn;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }


}
