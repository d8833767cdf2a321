/*
 * A SurfaceView that owns the game model Main and an InputMainController. It starts a MainThread
 * render loop when its surface is created and joins that thread when the surface is destroyed. The
 * render thread calls onDraw with a locked canvas, and onDraw skips drawing while the paused flag
 * is set. Touch events and the Menu, Search and Back keys go to the controller. The Home key
 * toggles the pause, waits for any frame in progress to finish, then sets the drawer's stopDrawing
 * flag.
 */
package com.zalrarex.android.cards_house.main;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.core.DrawError;

public class MainDisplay extends SurfaceView implements SurfaceHolder.Callback {

	public MainThread mainThread;
	private Main main;
	private InputMainController inputMainController;
	/**
	 * Volatile because pause() flips it on the UI thread while the render thread reads it inside
	 * onDraw.
	 */
	private volatile boolean paused = false;
	private boolean threadPaused;


	public MainDisplay(Context context, int screenWidth, int screenHeight) {
		super(context);
		getHolder().addCallback(this);
		
		// The context must be a MainActivity; any other Context throws ClassCastException here.
		main=new Main(screenWidth,screenHeight,this,(MainActivity)context);
		inputMainController=new InputMainController(main,screenWidth,screenHeight);

		// Focus is needed so hardware keys reach onKeyDown.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("cardello","MainDisplay: SurfaceCreated()");
		// A Thread can be started only once, so each surface creation builds a new one;
		// surfaceDestroyed clears the old reference.
		mainThread = new MainThread(getHolder(), this,main);
		mainThread.setRunning(true);
		mainThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Repeats stop-and-join until join returns without interruption, so the thread has
		// finished with the surface before this callback returns.
		while (mainThread != null){
	        try {
	            mainThread.setRunning(false);
	            mainThread.join();
	            mainThread=null;
	        } catch (InterruptedException e) { }
		}
		
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		// While paused nothing is drawn, and the canvas the render thread locked is posted
		// unchanged.
		if(!paused){
    		try{
    			main.draw(canvas);
    		}catch(DrawError er){
    			Log.e("cardello","catch DrawError");
    		}
    		super.onDraw(canvas);
		}
	}
	

	public void update2() {
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    inputMainController.onTouchEvent(event);

		
		// Returning true consumes every touch, so later events of the same gesture keep arriving
		// here.
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean answer=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			inputMainController.onMenuKeyDown(keyCode,event);
			break;
		case KeyEvent.KEYCODE_SEARCH:
			inputMainController.onSearchKeyDown(keyCode,event);
			break;
		case KeyEvent.KEYCODE_BACK:
			inputMainController.onBackKeyDown(keyCode,event);
			break;
		case KeyEvent.KEYCODE_HOME:
			// Toggles pause and blocks until no frame is being drawn; returning false leaves the
			// key to the system.
			pause();
			
			main.drawer.stopDrawing=true;
			
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			
			answer=false;
			break;
		default:
			answer=super.onKeyDown(keyCode, event);
		}
		
		return answer;
	}


	
	public Main getMain(){
		return main;
	}
	

	public void pause(){
		// A toggle, so a second call resumes drawing; the loop then polls every 100 ms until the
		// drawer clears drawingNow.
		paused = !paused;
		
		// wait until the current frame has finished drawing
		while (main.getDrawer().drawingNow)
		{
			try {
				MainThread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		
	}
	
	public boolean isPaused(){
		return paused;
	}

	
}
