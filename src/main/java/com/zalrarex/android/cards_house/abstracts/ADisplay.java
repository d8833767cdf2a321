/*
 * A SurfaceView that hosts a game: subclasses supply the game and the input controller, the
 * surface callbacks start and stop the render thread, and touches and keys go to the controller.
 * onDraw draws the game only while the volatile paused flag is clear, so pausing stops drawing
 * without stopping the thread.
 */
package com.zalrarex.android.cards_house.abstracts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrarex.android.cards_house.core.DrawError;

public abstract class ADisplay extends SurfaceView implements SurfaceHolder.Callback {
	public AThread thread;
	private boolean threadPaused;
	private AGame game;
	private volatile boolean paused=false;
	public AInputController inputController;

	public ADisplay(Context context, int width, int height) {
		super(context);
		getHolder().addCallback(this);
		game = createNewGame(width, height, this, context);
		inputController = createInputController(game, width, height);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public abstract AGame createNewGame(int width, int height,
			ADisplay display, Context context);

	public abstract AInputController createInputController(AGame game,
			int width, int height);

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made each time the surface is created, since a finished Thread cannot be
		// started again.
		thread = new AThread(getHolder(), this, game);
		thread.setRunning(true);
		thread.start();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("cardello", "DurakScienceDisplay: SurfaceDestroyed()");

		// Looping until the reference is null retries an interrupted join, so this returns only
		// after the render loop has ended and no longer uses the surface.
		while (thread != null) {
			try {
				thread.setRunning(false);
				thread.join();
				thread = null;
			} catch (InterruptedException e) {
				Log.e("cardello", "DurakScienceDisplay: Interrupt");
			}
		}
		Log.e("cardello", "surface destroyed ok");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!paused) {
			try {
				game.draw(canvas);
			} catch (DrawError e) {
			}
			super.onDraw(canvas);
		}
	}

	public void update() {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		inputController.onTouchEvent(event);
		// Returning true claims the gesture, so the view keeps getting its later move and up
		// events.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean super_flag = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			inputController.onBackKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_HOME:
			pause();
			game.getDrawer().stopDrawing=true;
			// Returning false leaves HOME unconsumed.
			super_flag = false;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			inputController.onSearchKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_MENU:
			inputController.onMenuKeyDown(keyCode, event);
			break;
		default:
			super_flag = super.onKeyDown(keyCode, event);
		}

		return super_flag;
	}
	
	public AGame getGame(){
		return game;
	}
	
	public void pause(){
		// Toggles, so a second call resumes drawing.
		paused=!paused;
	}
	
	public boolean isPaused(){
		return paused;
	}
	
}
