/*
 * Hosts the science screen on a SurfaceView. It builds the DurakScience model and its input
 * controller, starts a DurakScienceThread when the surface is created and stops it when the
 * surface is destroyed. The thread repeatedly calls update and onDraw, and onDraw hands the canvas
 * to durakScience unless paused. Touches and the menu, back, search and home keys go to the
 * controller.
 */
package com.zalrarex.android.cards_house.science;

import android.content.Context;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrarex.android.cards_house.DurakScienceActivity;
import com.zalrarex.android.cards_house.core.DrawError;

import java.util.Random;

public class DurakScienceDisplay extends SurfaceView implements SurfaceHolder.Callback {

	public DurakScienceThread durakScienceThread;
	
	private InputDurakScienceController inputDurakScienceController;
	
	public DurakScience durakScience;

	/**
	 * Written from the UI thread and read by the drawing thread through onDraw, hence volatile.
	 */
	private volatile boolean paused = false;
	public DurakScienceActivity context;
	
	public DurakScienceDisplay(Context context, int width, int height) {
		super(context);
		getHolder().addCallback(this);
		
		durakScience = new DurakScience( width, height, this, context );
		
		inputDurakScienceController = new InputDurakScienceController ( durakScience, width, height );
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// The cast throws ClassCastException for any other Context, after durakScience has already
		// been built with it.
		this.context = (DurakScienceActivity)context;		 
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread is made each time, since a finished Thread cannot be started again.
		durakScienceThread = new DurakScienceThread(getHolder(), this, durakScience);
		
		durakScienceThread.setRunning(true);
		durakScienceThread.start();	
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// retry until the drawing thread has finished
		while ( durakScienceThread != null ) {
			try {
				durakScienceThread.setRunning(false);
				// join blocks until run sees running false and leaves its loop; an interruption
				// skips the null assignment, so the loop tries again.
				durakScienceThread.join();
				durakScienceThread = null;
			} catch (InterruptedException e) {
			}
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if ( !paused ) {
			try {
				durakScience.draw( canvas );
			} catch (DrawError e) {
				// TODO - logic if doesn't draw!
			}
			super.onDraw( canvas );
		}
	}

	
	public void update() {
		
	}
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		inputDurakScienceController.onTouchEvent(event);
		// Every touch is reported as handled.
		return true;
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		
		switch (keyCode) {
	        case KeyEvent.KEYCODE_MENU:
	        	inputDurakScienceController.onMenuKeyDown( keyCode, event );
	        	result = true;
	            break;
	        case KeyEvent.KEYCODE_BACK:
	        	inputDurakScienceController.onBackKeyDown(keyCode, event);
	        	result = true;
	            break;
	        case KeyEvent.KEYCODE_SEARCH:
	        	inputDurakScienceController.onSearchKeyDown(keyCode, event);
	        	result = true;
	            break;       
	        case KeyEvent.KEYCODE_HOME:
	        	// pause flips the flag, so this pauses only if the view was running.
	        	pause();
	        	durakScience.drawer.stopDrawing = true;
	        	// wait until the drawer confirms it has stopped
	        	while ( true ) {
	        		if ( durakScience.drawer.yesStopDrawing ) {
	        			break;
	        		}
	        		float r = new Random().nextFloat() * new Random().nextFloat();
	        	}
	        	inputDurakScienceController.onHomeKeyDown(keyCode, event);
	        	// false reports the key as not handled by this view.
	        	result = false;
	        	break;
	        default:
	        	result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public DurakScience getDurakScience() {
		return durakScience;
	}
	
	public void pause() {
		// Toggles rather than sets, so two calls restore the previous state.
		paused = !paused;
	}
	
	
	public boolean isPaused() {
		return paused;
	}

}
