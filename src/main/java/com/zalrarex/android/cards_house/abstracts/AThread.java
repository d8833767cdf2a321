package com.zalrarex.android.cards_house.abstracts;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class AThread extends Thread {
	/**
	 * FRAME_PERIOD = 1000 / 24 = 41 ms by integer division. A slow frame is followed by at most 5
	 * catch-up updates.
	 */
	private static final int MAX_FPS = 24, FRAME_PERIOD = 1000 / MAX_FPS,
			MAX_FRAME_SKIPS = 5;

	private SurfaceHolder surfaceHolder; // Handle to the surface manager
											// object we interact with
	private volatile boolean pause;
	private volatile boolean running;
	private ADisplay display;
	private AGame game;

	public AThread(SurfaceHolder surfaceHolder, ADisplay display, AGame game) {
		this.surfaceHolder = surfaceHolder;
		this.display = display;
		this.game = game;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	public void pause() {
		pause = !pause;
	}

	@Override
	public void run() {
		Canvas canvas;
		// Every pass first sleeps 10 ms. While paused, a pass only sleeps 1 s and draws nothing.
		while (running) {
			try {
				sleep(10);
			} catch (InterruptedException e1) {
			}
			if (pause) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					
				}
			} else {

				canvas = null;
				try {
					// The finally block posts any locked canvas even if update or drawing throws.
					canvas = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						long beginTime; // the time when the cycle begun
						long timeDiff; // the time it took for the cycle to
										// execute
						int sleepTime; // ms to sleep (<0 if we're behind)
						int framesSkipped; // number of frames being skipped

						sleepTime = 0;
						beginTime = System.currentTimeMillis();
						framesSkipped = 0;
						// update game state
						display.update();
						// render state to the screen draws the canvas on the
						// panel
						display.onDraw(canvas);

						// calculate how long did the cycle take
						timeDiff = System.currentTimeMillis() - beginTime;
						// calculate sleep time
						sleepTime = (int) (FRAME_PERIOD - timeDiff);
						// Example: a 30 ms frame sleeps 41 - 30 = 11 ms.
						if (sleepTime > 0) {
							// if sleepTime > 0 we're OK
							try {
								// send the thread to sleep for a short period
								// very useful for battery saving
								Thread.sleep(sleepTime);
							} catch (InterruptedException e) {
							}
						}

						// Example: a 100 ms frame gives -59. Adding 41 twice reaches 23, so 2
						// updates run without drawing.
						while (sleepTime < 0
								&& framesSkipped < MAX_FRAME_SKIPS) {
							// we need to catch up
							display.update(); // update without rendering
							sleepTime += FRAME_PERIOD; // add frame period to
														// check if in next
														// frame
							framesSkipped++;
						}
					}
				} finally {
					// in case of an exception the surface is not left in
					// an inconsistent state
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				} // end finally
			}
		}
	}
}
