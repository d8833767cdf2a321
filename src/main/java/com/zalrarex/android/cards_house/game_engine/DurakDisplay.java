/*
 * Hosts a card game on a SurfaceView. The constructor builds a DurakGame and an InputController
 * that hold references to each other. When the surface is created, a DurakThread starts and
 * repeatedly calls update and onDraw; when the surface is destroyed, that thread is stopped and
 * joined. Touch and key input goes to the controller. The volatile paused flag is toggled on the
 * UI thread and read by the render thread, which skips drawing while it is set.
 */
package com.zalrarex.android.cards_house.game_engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrarex.android.cards_house.controllers.InputController;
import com.zalrarex.android.cards_house.core.DrawError;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.graphics.DirtyCoord;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DurakDisplay extends SurfaceView implements SurfaceHolder.Callback {

    /** Game for thread running */
    private DurakGame durakGame;
    /** The thread that actually draws the animation */
    public DurakThread durakThread;
    /** Controller that process moves*/
    private InputController inputController;


    /** Is game paused?*/
    private volatile boolean paused = false;


    private boolean threadPaused;



    public DurakDisplay(Context context, int width, int height,
                        ArrayList<String> enabledCardTypes,
                        List<String> players, String looser, String arenaCard, List<DirtyCoord> dirtyCoords,
                        int gamesNum
    ) {
        super(context);
        // adding the callback (this) to the surface holder to intercept events
        getHolder().addCallback(this);

        // The random count is used only when players is null, and in that case gamesNum is ignored
        // and 0 is passed instead.
        Random random = new Random();

        // create durak game; without given players the number of opponents is random (1..3)
        if(players == null)
            durakGame = new DurakGame(width, height, random.nextInt(3) + 1, context, enabledCardTypes, players, looser, arenaCard, dirtyCoords, 0);
        else
            durakGame = new DurakGame(width, height, players.size(), context, enabledCardTypes, players, looser, arenaCard, dirtyCoords, gamesNum);

        inputController = new InputController(durakGame, width, height);
        // The controller needs the game when it is built, and the game receives the controller
        // only afterwards, so these two steps must stay in this order.
        durakGame.setController(inputController);

        // make the view focusable so it can handle events
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Taking focus lets onKeyDown receive the hardware keys handled below.
        requestFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // creates the game loop thread
        durakThread = new DurakThread(getHolder(), this, durakGame);
        // Running must be true before start, or the thread's loop condition fails at once and it
        // exits.
        durakThread.setRunning(true);
        durakThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // shutting down the thread
        while (this.durakThread != null) {
            try {
                this.durakThread.setRunning(false);
                this.durakThread.join();
                // The field is cleared only after join returns, so an interrupted join leaves it
                // set and the loop stops and joins again.
                this.durakThread = null;

            } catch (InterruptedException e) {
                // trying again and again...
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The canvas can be null when lockCanvas on the render thread fails to get a surface.
        if ((paused) || (canvas == null))
            return;

        try {
            // Fills the background with opaque green before the game draws; a DrawError ends the
            // frame's drawing silently.
            Game.getCanvas(canvas).drawColor(Color.argb(255, 0, 128, 0));
            durakGame.draw(canvas);
        } catch (DrawError e) {
        }
        super.onDraw(canvas);
    }


    /**
     * Function to update the game state.
     *
     * Called every frame.
     */
    public void update() {
        // nothing to do
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IndexOutOfBoundsException from the controller is discarded, and the touch is still
        // reported as consumed.
        try {
            inputController.onTouchEvent(event);
        } catch (IndexOutOfBoundsException ex) {
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch ( keyCode ) {
            case KeyEvent.KEYCODE_MENU:
                inputController.onMenuKeyDown(keyCode, event);
                handled = true;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                inputController.onSearchKeyDown(keyCode, event);
                handled = true;
                break;
            // HOME toggles pause and leaves handled false, so the key is reported as not consumed.
            case KeyEvent.KEYCODE_HOME:
                pause();
                inputController.onHomeKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                inputController.onBackKeyDown(keyCode, event);
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    public void pause() {
        // The flag toggles, so a second call resumes drawing.
        paused = !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public DurakGame getDurakGame() {
        return durakGame;
    }
}
