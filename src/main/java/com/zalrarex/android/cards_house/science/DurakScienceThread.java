package com.zalrarex.android.cards_house.science;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class DurakScienceThread extends Thread {
	    
	private SurfaceHolder surfaceHolder;
     
    private DurakScienceDisplay durakScienceDisplay;
    
    private DurakScience science;
     
    private volatile boolean pause;
     
    // flag to hold game state 
    private volatile boolean running;
	
	public void setRunning(boolean run) {
        running = run;
    }
	
	public void pause() {
		pause = !pause;
	}
	
	private static final int    MAX_FPS             = 24;     
    // desired fps
 
    private static final int    FRAME_PERIOD        = 1000 / MAX_FPS; 
    // the frame period

    private static final int    MAX_FRAME_SKIPS     = 5;
	
	
	public DurakScienceThread(SurfaceHolder surfaceHolder, DurakScienceDisplay durakScienceDisplay, DurakScience science) {
		this.surfaceHolder = surfaceHolder;
		this.durakScienceDisplay = durakScienceDisplay;
		this.science = science;
	}
	
	@Override
	public void run() {
		while ( running ) {
			try {
				// This sleep comes on top of the frame sleep. With a 0 ms draw one pass takes
				// about 10 + 41 = 51 ms, near 20 fps rather than 24.
				sleep(10);
			} catch (InterruptedException e2) {
			}
			if ( pause ) {
				try {
					// While paused the flag is checked once a second, so resuming can lag by up to
					// a second.
					sleep(1000);
				} catch (InterruptedException e) {
				}
				continue;
			}
			
			Canvas canvas = null;
			// try locking the canvas for exclusive pixel editing on the surface
			try {
				canvas = surfaceHolder.lockCanvas();
				// Update, draw and frame timing run while holding the surface holder's lock.
				synchronized ( surfaceHolder ) {					
	                long beginTime;         
	                // the time when the cycle begun
	                long timeDiff;          
	                // the time it took for the cycle to execute
	                int sleepTime;          
	                // ms to sleep (<0 if we're behind)
	                int framesSkipped;      
	                // number of frames being skipped
	 
	                sleepTime = 0;
	 
	                beginTime = System.currentTimeMillis();
	                framesSkipped = 0;  
	                // resetting the frames skipped
	 
	                // update game state 
	                // render state to the screen
	                // draws the canvas on the panel
	                durakScienceDisplay.update();
	 
	                durakScienceDisplay.onDraw(canvas);
	 
	                // calculate how long did the cycle take
	                timeDiff = System.currentTimeMillis() - beginTime;
	 
	                // calculate sleep time
	                sleepTime = (int)(FRAME_PERIOD - timeDiff);
	 
	                if (sleepTime > 0) {
	                    // if sleepTime > 0 we're OK
	                    try {
	                        // send the thread to sleep for a short period
	                        Thread.sleep(sleepTime);
	                    } catch (InterruptedException e) {
	                    }
	                }
	 
	                // Each pass credits one frame period. A 100 ms draw gives -59, then -18, then
	                // 23, so update runs two extra times. Display update is empty, so the loop
	                // only counts.
	                while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
	                    // we need to catch up
	                    // update without rendering
	                	durakScienceDisplay.update();
	                    // add frame period to check if in next frame
	                    sleepTime += FRAME_PERIOD;
	                    framesSkipped++;
	                }
				}
			} finally {
				// in case of an exception the surface is not left in 
                // an inconsistent state 
                if (canvas != null) {
                	// Posting in finally releases the canvas even if drawing throws. The null
                	// check skips the unlock when locking failed.
                	surfaceHolder.unlockCanvasAndPost(canvas);
                }
			}
		}
	}	
}
