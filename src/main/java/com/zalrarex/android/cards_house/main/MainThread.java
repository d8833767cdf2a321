/*
 * Render loop for MainDisplay. While running, it waits 10 ms, then locks the surface canvas, calls
 * update2 and onDraw, and sleeps out the rest of the frame period to cap output near 24 frames per
 * second. The canvas is posted in finally once the pass ends. setRunning(false) ends the loop
 * after the current pass, and pause() toggles an idle mode that sleeps one second per pass.
 */
package com.zalrarex.android.cards_house.main;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class MainThread extends Thread {
	private static final int MAX_FPS = 24; 
	private static final int MAX_FRAME_SKIPS = 3; 
	/**
	 * Integer division: 1000 / 24 = 41 ms per frame.
	 */
	private static final int FRAME_PERIOD = 1000 / MAX_FPS; 
	 
	private SurfaceHolder surfaceHolder; 
	private MainDisplay mainDisplay;
	/**
	 * Volatile because surfaceDestroyed clears it from another thread.
	 */
	private volatile boolean running;
	private Main main;
	private volatile boolean pause;
	
	public MainThread(SurfaceHolder surfaceHolder,MainDisplay mainDisplay,Main main){
		this.surfaceHolder = surfaceHolder; 
		this.mainDisplay = mainDisplay;
		this.main=main;
	}

	public void setRunning(boolean running){
		this.running = running;
	}
	
	public void pause(){
		pause=!pause;
	}
	
	@Override 
	public void run(){ 
		 while(running){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			 
			if(pause){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e){}
				continue;
			}
			
			Canvas canvas=null; 
			{
				try{
					canvas=surfaceHolder.lockCanvas();
					 long beginTime = System.currentTimeMillis(); 
					 int framesSkipped = 0;
					 
					 mainDisplay.update2();
					 mainDisplay.onDraw(canvas);
					 long timeDiff = System.currentTimeMillis() - beginTime; 
					 // Example: a 30 ms frame gives 41 - 30 = 11 ms of sleep; a 50 ms frame gives
					 // -9, and the loop below runs one extra update2, bringing it to 32.
					 int sleepTime = (int)(FRAME_PERIOD - timeDiff); 
					 if (sleepTime > 0) { 
					 try { 
					 	Thread.sleep(sleepTime);
					 } catch (InterruptedException e) { 
					 } 
					 
					} 
						// catch up with updates when the frame took too long
						while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS){
							mainDisplay.update2();
							sleepTime += FRAME_PERIOD;
							framesSkipped++;
						}
				}finally{
					// lockCanvas can return null, so only a canvas that was actually locked is
					// posted.
					if(canvas!=null)surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
            
		}
	}
}
