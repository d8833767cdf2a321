/*
 * Routes touch and back-key input on the lottery screen to whatever the lottery's drawer is
 * showing. An open instruction or dark-curtain overlay takes input first, then the game dialog,
 * and only a press with neither open reaches the game itself through Lottery.stopCell. The back
 * key closes these layers in the same order. Each handler reads and writes the drawer's visibility
 * flags, so the drawer state decides where each event goes.
 */
package com.zalrarex.android.cards_house.lottery;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;

public class InputLotteryController implements View.OnClickListener {
	
	public Lottery lottery;
	
	public boolean dontUp;
	
	private int width;
	private int height;
	
	public InputLotteryController(Lottery lottery, int width, int height) {
		this.width  = width;
		this.lottery = lottery;
		this.height = height;
	}
	
	/**
	 * A first finger down or an extra pointer down counts as a press, and a first or extra pointer
	 * up counts as a release. Moves are forwarded only while the game dialog is open.
	 */
	public void onTouchEvent(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_DOWN 
				||
				event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			actionDown(event);
		}
		else
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			actionMove(event);
		}
		else
		if (event.getAction() == MotionEvent.ACTION_UP 
				||
				event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			actionUp(event);
		}
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * The early returns keep a press on an overlay from also stopping a cell underneath it.
	 */
	private void actionDown(MotionEvent event) {
		if (lottery.getDrawer().showInstruction ||
				lottery.getDrawer().showDarkCurtain) { 
			lottery.getDrawer().dialogLongTextSubDrawer.tapDownOnScreen(event);
			return;
		}
		if (lottery.getDrawer().drawGameDialog) {
			lottery.getDrawer().lotteryGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.DOWN);
			return;
		}
		
		
		lottery.stopCell(event);
	}
	
	/**
	 * Unlike a press, a release with no overlay or dialog open does nothing, so stopping a cell
	 * happens on press only.
	 */
	private void actionUp(MotionEvent event) {
		if (lottery.getDrawer().showInstruction ||
				lottery.getDrawer().showDarkCurtain) { //только затемнение
			lottery.getDrawer().dialogLongTextSubDrawer.tapOnScreen(event);
			
			return;
		}
		
		if (lottery.getDrawer().drawGameDialog) {
			lottery.getDrawer().lotteryGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.UP);
			return;
		}
	}
	
	private void actionMove(MotionEvent event) {
		if (lottery.getDrawer().drawGameDialog) {
			lottery.getDrawer().lotteryGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.MOVE);
		}
	}
	
	/**
	 * Each press peels one layer: it hides the instruction or curtain and clears the
	 * start-instruction flag, otherwise it dismisses the exit confirmation, otherwise it toggles
	 * the game dialog. Repeated presses with nothing else open therefore open and close the dialog
	 * in turn.
	 */
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		if (lottery.getDrawer().showDarkCurtain ||
				lottery.getDrawer().showInstruction) { //только затемнение
			lottery.getDrawer().showDarkCurtain = false;
			lottery.getDrawer().showInstruction = false;
			
			if (lottery.getDrawer().thisIsStartInstruction)
				lottery.getDrawer().thisIsStartInstruction = false;
			
			return;
		}
		
		if (lottery.getDrawer().lotteryGameDialog.showExitConfirmDialog) {
			lottery.getDrawer().lotteryGameDialog.showExitConfirmDialog = false;
		}
		else {
			lottery.getDrawer().drawGameDialog = !lottery.getDrawer().drawGameDialog;
		}
	}
	
	public void onMenuKeyDown(int keyCode, KeyEvent event) {
		
	}
	
	public void onSearchKeyDown(int keyCode, KeyEvent event) {
		
	}
	

}
