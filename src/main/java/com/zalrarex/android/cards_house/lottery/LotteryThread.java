/*
 * Runs the lottery frame loop at up to 12 frames per second. Each pass locks the surface canvas,
 * has LotteryDisplay update and draw into it, then sleeps out the rest of the frame period.
 * setRunning(false) ends the loop after the current pass, and pause() toggles an idle mode that
 * checks again every second.
 */
package com.zalrarex.android.cards_house.lottery;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class LotteryThread extends Thread {
    private static final int MAX_FPS = 12;
    private static final int MAX_FRAME_SKIPS = 5;
    /**
     * 83 ms, by integer division.
     */
    private static final int FRAME_PERIOD = 1000 / MAX_FPS;


    private volatile boolean running;
    private SurfaceHolder surfaceHolder;
    private LotteryDisplay lotteryDisplay;
    private Lottery lottery;

    private volatile boolean pause;


    public LotteryThread(SurfaceHolder surfaceHolder, LotteryDisplay lotteryDisplay, Lottery lottery) {
        this.surfaceHolder = surfaceHolder;
        this.lotteryDisplay = lotteryDisplay;
        this.lottery = lottery;
    }

    public void setRunning(boolean b) {
        running = b;
    }
    
    public void pause() {
    	pause = !pause;
    }

    public void run() {
        Canvas c;
        long beginTime;
        long timeDiff;

        int framesSkipped;
        int sleepTime;
        while(running)
        {
        	try {
        		sleep(10);
        	} catch (InterruptedException e) {}
        	
        	if (pause) {
        		try {
	        		sleep(1000);
	        	} catch (InterruptedException e) {}
        		continue;
        	}
            c = null;
            try {
                // The canvas is posted in the finally block even if drawing throws; lockCanvas can
                // return null, hence the check there.
                c = surfaceHolder.lockCanvas();
                synchronized (surfaceHolder)
                {
                	beginTime = System.currentTimeMillis();
                    framesSkipped = 0;

                    lotteryDisplay.update();
                    lotteryDisplay.onDraw(c);

                    timeDiff = System.currentTimeMillis() - beginTime;
                    sleepTime = (int)(FRAME_PERIOD - timeDiff);
                    if (sleepTime > 0) {
                        try {
                            Thread.sleep(sleepTime);
                        }
                        catch (InterruptedException e) {};
                    }
                    // A frame that overran gets up to five extra updates without drawing; a 200 ms
                    // frame gives sleepTime -117, and two updates bring it to 49.
                    while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
                    	lotteryDisplay.update();
                        sleepTime += FRAME_PERIOD;
                        framesSkipped++;
                    }
                }
            }
            finally {
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
}
