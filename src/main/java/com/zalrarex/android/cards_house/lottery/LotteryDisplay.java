/*
 * Hosts the lottery on a SurfaceView: it builds the Lottery and its input controller, starts a
 * LotteryThread when the surface appears and stops it when the surface goes. The thread draws by
 * calling onDraw with the canvas it locked, while touches and keys reach InputLotteryController on
 * the UI thread.
 */
package com.zalrarex.android.cards_house.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrarex.android.cards_house.core.DrawError;

public class LotteryDisplay extends SurfaceView
        implements SurfaceHolder.Callback {


    public LotteryThread lotteryThread;
    private volatile boolean paused = false;
    private boolean threadPaused;

    private Lottery lottery;
    private InputLotteryController inputLotteryController;


    public LotteryDisplay(Context context, int width, int height) {
        super(context);

        getHolder().addCallback(this);
        lottery = new Lottery(width, height, this, context);
        inputLotteryController = new InputLotteryController(lottery, width, height);

        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new thread each time the surface is created, since a Thread can be started only once.
        lotteryThread = new LotteryThread(getHolder(), this, lottery);
        lotteryThread.setRunning(true);
        lotteryThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Retries until join returns, so the thread has left its loop and no longer touches the
        // surface when this callback ends.
        while (lotteryThread != null) {
            try{
                lotteryThread.setRunning(false);
                lotteryThread.join();
                lotteryThread = null;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Nothing is drawn while paused; a DrawError drops the rest of the frame.
     */
    protected void onDraw(Canvas canvas){

        if (!paused) {
            try {
                lottery.draw(canvas);
            } catch (DrawError e) {
            }
            super.onDraw(canvas);
        }
    }

    /**
     * Called by LotteryThread before each frame and for each catch-up step.
     */
    public void update(){

    }

    /**
     * Always reports the event as handled, so the view keeps receiving the rest of the gesture.
     */
    public boolean onTouchEvent(MotionEvent event) {
        inputLotteryController.onTouchEvent(event);

        return true;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                inputLotteryController.onSearchKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_BACK:
                inputLotteryController.onBackKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_MENU:
                inputLotteryController.onMenuKeyDown(keyCode, event);
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }

        return handled;
    }

    public Lottery getLottery() {
        return lottery;
    }

    /**
     * Toggles, so a second call resumes drawing.
     */
    public void pause() {
        paused = !paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
