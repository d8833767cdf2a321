package com.zalrarex.android.cards_house.game_engine;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.zalrarex.android.cards_house.core.Game;

/**
 * Game loop that calls update() and draws the display, aiming at MAX_FPS frames per second.
 */
public class DurakThread extends Thread {


	private volatile boolean pause;
	/** Stuff for drawing */
	private SurfaceHolder surfaceHolder;
	private DurakDisplay durakDisplay;
	/** Boolean to check game is running */
	private volatile boolean running;

	private Game game;


	// desired frames per second
	private static final int MAX_FPS = 24;
	// the most frame skipped
	private static final int MAX_FRAME_SKIPS = 5;
	// frame period
	private static final int FRAME_PERIOD = 1000 / MAX_FPS;


	/** set the surface holder that can access canvas */
	public DurakThread(SurfaceHolder surfaceHolder, DurakDisplay durakDisplay, Game durakGame) {
		super();
		this.surfaceHolder = surfaceHolder;
		this.durakDisplay = durakDisplay;

		this.game = durakGame;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void pause() {
		pause = !pause;
	}

	public void run() {
		Canvas canvas;


		while (running) {

			try {
				// This 10 ms sleep runs on every pass, on top of the frame sleep below.
				Thread.sleep(10);
			} catch (InterruptedException e1) {
			}

			// While paused, the flag is polled once per second and nothing is drawn or updated.
			if(pause) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					continue;
				}
				continue;
			}
			canvas = null;

			try {
				canvas = this.surfaceHolder.lockCanvas();
				synchronized (surfaceHolder) {
					long beginTime;
					// time when cycle begun
					long timeDiff; // the time it took for the cycle to execute
					int sleepTime; // ms to sleep (<0 if were behind)
					int framesSkipped; // number of frames being skipped

					beginTime = System.currentTimeMillis();
					framesSkipped = 0; // resetting the frames skipped

					// update game state
					this.durakDisplay.update();
					// render state to the screen
					// draws the canvas on the panel

					this.durakDisplay.onDraw(canvas);
					// calculate how long did the cycle take
					timeDiff = System.currentTimeMillis() - beginTime;
					// calculate sleep time
					sleepTime = (int) (FRAME_PERIOD - timeDiff);

					if (sleepTime > 0) {
						// if sleepTime > 0 we're OK
						try {
							// send the thread to sleep for a short period
							Thread.sleep(sleepTime);
						}catch (InterruptedException e) {}
					}

					// When a frame overran, up to MAX_FRAME_SKIPS updates run without drawing. For
					// example, a 100 ms frame gives 41 - 100 = -59, then -18, then 23, which is
					// two catch-up updates.
					while (sleepTime < 0 && framesSkipped < MAX_FRAME_SKIPS) {
						// we need to catch up
						this.durakDisplay.update(); // update without rendering
						sleepTime += FRAME_PERIOD; // add frame period to check if in next frame
						framesSkipped++;
					}
				}
			} finally {
				// in case of an exception the surface is not left in
				// an inconsistent state
				if (canvas != null) {
					// Posting in finally releases the locked canvas even if drawing throws.
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			} // end finally
		}
	}
}
