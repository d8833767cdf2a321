/*
 * Turns touch and key input on the Durak Science screen into calls on a DurakScience model.
 * onTouchEvent sends each event to a down, move or up handler, and public fields carry one gesture
 * from press to release. A press above the panel line starts panning or a pinch zoom of the
 * scheme, or presses the buy button; a press below it hits start or cancel or picks up a coin.
 * Moves pan, zoom or drag the coin, and the release saves the view, fires the pressed button,
 * opens a tapped rule's info, or drops the coin onto a rule or puts it back. The back key closes
 * the instruction, or fades out and then runs DarkAction.
 */
package com.zalrarex.android.cards_house.science;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalrarex.android.cards_house.DurakScienceActivity;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.science.elements.Coin;
import com.zalrarex.android.cards_house.science.elements.Rect;
import com.zalrarex.android.cards_house.science.elements.SchemeElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Main controller for input actions for Durak Science
 */
public class InputDurakScienceController implements View.OnClickListener{

	private int width;
	private int height;

	/**
	 * Set when a gesture begins on the scheme; moves pan or zoom only while it holds, and the
	 * release then saves the scroll position and cell size.
	 */
	public boolean schemeTouched;
	/**
	 * Set when a press lands on a coin below the panel line, and cleared at the end of a release
	 * made outside instruction mode.
	 */
	public boolean coinTouched;

	public DurakScience durakScience;
	
	/**
	 * Last pointer position used for panning: each move scrolls by the change from here and then
	 * resets it to the current point.
	 */
	public float startX;
	public float startY;
	/**
	 * Press position that tells a tap from a drag; a move of more than 10 px sets both to -11, so
	 * the release is no longer taken as a tap.
	 */
	public float downX;
	public float downY;
	public Coin touchedCoin;
	/**
	 * zoomFl marks a two-finger pinch, and zoomDelta holds the finger distance at the last zoom
	 * step, so each move scales only by the change since then.
	 */
	public boolean zoomFl;
	public long zoomDelta;
	
	public InputDurakScienceController(DurakScience durakScience, int width, int height){
		this.width = width;
		this.height = height;
		this.durakScience = durakScience;
	}
	
	
	public void onTouchEvent(MotionEvent event) {
		// A second finger arrives as ACTION_POINTER_DOWN, which only the masked action shows,
		// because getAction also carries the pointer index.
		if ((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN)) {
			actionDown(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			actionMove(event);
		} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)){
			actionUp(event);
		}
	}

	
	/**
	 * Returns the first big or small rect under the touch, or null. The touch is moved into scheme
	 * pixels by adding the scroll offset, and rect bounds in cells are scaled by the cell size and
	 * shifted one cell, plus the caption offset vertically; with cell 20, startX 3 and endX 5 the
	 * rect spans x 80 to 120.
	 */
	public Rect getElementByEvent(MotionEvent event){
		List<SchemeElement> coords = durakScience.getCoordsBox().getElements();
		Rect redRect = null;
		int cell = durakScience.getCoordsBox().getCell();
		for (SchemeElement coord : coords) {
			if((coord.getType() == SchemeElement.SchemeElementTypeEnum.BIG_RECT) || (coord.getType() == SchemeElement.SchemeElementTypeEnum.SMALL_RECT)){
				if ((event.getX() + durakScience.getX() >= coord.getStartX() * cell + cell) && 
						(event.getX() + durakScience.getX() <= coord.getEndX() * cell + cell)) {
					if ((event.getY() + durakScience.getY() >= coord.getStartY() * cell + cell + durakScience.getDrawer().captionOffset) && 
							(event.getY() + durakScience.getY() <= coord.getEndY() * cell + cell + durakScience.getDrawer().captionOffset)) {
						redRect = (Rect)coord;
						break;
					}			
				}				
			}
		}
		
		return redRect;
	}
	
	private void actionDown(MotionEvent event) {
		if(durakScience.getDrawer().drawInstruction){
			durakScience.getDrawer().dialogLongTextSubDrawer.tapDownOnScreen(event);
		} else {
			// Info button area: the right 2/17 of the width, between 1/17 and 3/17 of the height;
			// the same test on release opens the instruction.
			if ((event.getX() > width * 15 / 17) && (event.getY() > height / 17) && (event.getY() < height * 3 / 17)) {
				durakScience.soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
				durakScience.getDrawer().tappedOnInfo = true;
			}
			if (event.getY() < durakScience.getCoordsBox().getPanelLine()){
				// The buy button is the strip of buy-button height just above the panel line, left
				// of the inner panel line, live only when active or when the triple menu is drawn.
				if ((durakScience.isBuyButtonActive() || durakScience.getDrawer().tripleMenuDraw()) && (event.getX() < durakScience.getCoordsBox().getInnerPanelLine()) && (event.getY() > durakScience.getCoordsBox().getPanelLine() - durakScience.getCoordsBox().getBuyButtonHeight())){
					durakScience.pressBuyButton();
				} else {
					// Any other press on the scheme starts a pan, and a second finger also records
					// the finger distance as the zoom baseline.
					durakScience.setMarkedElement(null);
					schemeTouched = true;
					startX = event.getX();
					startY = event.getY();
					downX = event.getX();
					downY = event.getY();
					if(event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN){
						zoomFl = true;
						zoomDelta = calculateSpaceBetweenFingers(event);
					} else {
						zoomFl = false;
					}
				}
			} else {
				downX = event.getX();
				downY = event.getY();
				// Below the panel line, the right side holds cancel in its upper third and start
				// below it; the left side holds the coins.
				if(event.getX() > durakScience.getCoordsBox().getInnerPanelLine()){
					if(event.getY() > durakScience.getCoordsBox().getPanelLine() + (durakScience.getCoordsBox().getHeight() - durakScience.getCoordsBox().getPanelLine()) / 3){
						// The start sound plays and the player is released only with lives left,
						// but the start button is pressed either way.
						if((durakScience.dbLink.getGameLifes(Main.GameEnum.DURAK)) > 0){
							durakScience.soundPleer.play(SoundPleer.SoundEnum.START);
							((DurakScienceActivity)durakScience.getContext()).destroyPleer();
						}
						durakScience.pressStartGameButton();
					} else {
						durakScience.soundPleer.play(SoundPleer.SoundEnum.BEATED);
						durakScience.pressCancelButton();
					}
				} else {
					Coin coin = touchCoin(event);
					if(coin != null){
						coinTouched = true;
						touchedCoin = coin;
					}
				}
				// Cleared so a release after a panel press does not save scheme parameters.
				schemeTouched = false;
			}
		}

	}			

	/**
	 * Collects each coin whose getCoinWidth by getCoinHeight box, measured from its stored
	 * top-left point, strictly contains the touch; returns null when none does.
	 */
	public Coin touchCoin(MotionEvent event) {
		Coin coin = null;
		List<Coin> coins = new ArrayList<Coin>();
		for(Coords coords : durakScience.getCoordsBox().getCoinsCoords().keySet()){
			if((event.getX() > coords.getX()) && (event.getX() < coords.getX() + durakScience.getDrawer().getCoinWidth()) &&	(event.getY() > coords.getY()) &&	(event.getY() < coords.getY() + durakScience.getDrawer().getCoinHeight())){
				coins.add(durakScience.getCoordsBox().getCoinsCoords().get(coords));
			} 
		}
		
		// the coin with the highest id wins when several overlap
		if(coins.size() > 0){
			coin = coins.get(0);
			for(Coin workCoin : coins){
				if(workCoin.getId() > coin.getId()){
					coin = workCoin;
				}
			}
		}
		return coin;
	}
	
	/**
	 * Distance between pointers 0 and 1 from rounded components, e.g. dx 30 and dy 40 give 50; the
	 * event must hold two pointers.
	 */
	private long calculateSpaceBetweenFingers(MotionEvent event) {
		int distX = Math.round(event.getX(1) - event.getX(0));
		int distY = Math.round(event.getY(1) - event.getY(0));
		return Math.round(Math.sqrt(distX*distX + distY*distY));
	}
	
	private void actionMove(MotionEvent event) {
		// Moves are ignored while the instruction is shown or the buy button is held.
		if(!durakScience.getDrawer().drawInstruction && !durakScience.isBuyButtonPressed()){
			if((Math.abs(event.getX() - downX) > 10) || (Math.abs(event.getY() - downY) > 10)){
				downX = -11;
				downY = -11;
			}
			if(coinTouched){
				// The dragged coin follows the finger, placed at the touch point.
				durakScience.getCoordsBox().setCoinCoords(Math.round(event.getX()), Math.round(event.getY()), touchedCoin);
				getElementByEvent(event);
				
			} else {
				if(schemeTouched){
					if(zoomFl){
						// zoom around the midpoint between the two fingers
						int x = Math.round(event.getX(0) + ((event.getX(1) - event.getX(0)) / 2));
						int y = Math.round(event.getY(0) + ((event.getY(1) - event.getY(0)) / 2));
						// Cell under the midpoint before the cell size changes, so it can be kept
						// under the fingers afterwards.
						int focusXReal = Math.round((durakScience.getX() + x) / durakScience.getCoordsBox().getCell());
						int focusYReal = Math.round((durakScience.getY() + y) / durakScience.getCoordsBox().getCell());
						// The cell grows by 0.075 per pixel of spread change: cell 20 with the
						// spread going from 200 to 240 becomes 23. It is clamped between a
						// fortieth and a sixth of the box width.
						int newCell = (int)Math.round(durakScience.getCoordsBox().getCell() + (calculateSpaceBetweenFingers(event) - zoomDelta) * 0.075);
						if(newCell > Math.round(durakScience.getCoordsBox().getWidth() / 6)){
							newCell = Math.round(durakScience.getCoordsBox().getWidth() / 6);
							durakScience.getCoordsBox().setCell(newCell);
						} else if(newCell < Math.round(durakScience.getCoordsBox().getWidth() / 40)){
							newCell = Math.round(durakScience.getCoordsBox().getWidth() / 40);
							durakScience.getCoordsBox().setCell(newCell);
						} else {
							durakScience.getCoordsBox().setCell(newCell);
						}
						// Offsets are recomputed in whole cells so the focus cell stays under the
						// midpoint, then held within 40 cells wide and 56 cells down and not above
						// 0.
						int newXReal = (focusXReal - (x / durakScience.getCoordsBox().getCell())) * durakScience.getCoordsBox().getCell();
						int newYReal = (focusYReal - (y / durakScience.getCoordsBox().getCell())) * durakScience.getCoordsBox().getCell();
						durakScience.setX(newXReal);
						durakScience.setY(newYReal);
						if(durakScience.getX() + durakScience.getCoordsBox().getWidth() > durakScience.getCoordsBox().getCell() * 40){
							durakScience.setX(durakScience.getCoordsBox().getCell() * 40 - durakScience.getCoordsBox().getWidth());
						}
						if(durakScience.getY() + durakScience.getCoordsBox().getPanelLine() > durakScience.getCoordsBox().getCell() * 56){
							durakScience.setY(durakScience.getCoordsBox().getCell() * 56 - durakScience.getCoordsBox().getPanelLine());
						}
						if(durakScience.getY() < 0){
							durakScience.setY(0);
						}
						// Baseline reset so the next move scales by its own change only.
						zoomDelta = calculateSpaceBetweenFingers(event);
					} else {
						int curCell = durakScience.getCoordsBox().getCell();
						// Panning runs only with no element marked; x' = x + startX - touchX, so a
						// finger moving left 15 px scrolls right 15, held to 0..40 cells minus
						// width, and y to 0..58 cells minus the panel line.
						if(durakScience.getMarkedElement() == null){
							int newX = Math.round(durakScience.getX() + startX - event.getX());
							if(newX < 0){
								newX = 0;
								durakScience.setX(newX);
							} else if(newX + durakScience.getCoordsBox().getWidth() > curCell * 40){
								newX = curCell * 40 - durakScience.getCoordsBox().getWidth();
								durakScience.setX(newX);
							} else {
								durakScience.setX(newX);
							}
							startX = event.getX();
							int newY = Math.round(durakScience.getY() + startY - event.getY());
							if(newY < 0){
								newY = 0;
								durakScience.setY(newY);
							} else if(newY + durakScience.getCoordsBox().getPanelLine() > curCell * 58){
								newY = curCell * 58 - durakScience.getCoordsBox().getPanelLine();
								durakScience.setY(newY);
							} else {
								durakScience.setY(newY);
							}
							startY = event.getY();
						}
					}
				}
			}
		}

	}

	public void alertNotEnoughMoney(){
		durakScience.enableNotEnoughMoneyAlert();
	}
	
	public void alertRuleNotBuyed() {
		durakScience.enableRuleNotBuyedAlert();
	}
	
	/**
	 * Any release ends the pinch. When one of two fingers lifts, the one left pans on from where
	 * it is.
	 */
	private void actionUp(MotionEvent event) {
		zoomFl = false;
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			// Index of the finger still down when one of two lifts.
			int fingerLeft = event.getActionIndex() == 0 ? 1 : 0;
			startX = event.getX(fingerLeft);
			startY = event.getY(fingerLeft);
		}
		if (durakScience.getDrawer().drawInstruction){
			durakScience.getDrawer().dialogLongTextSubDrawer.tapOnScreen(event);
		} else {
			durakScience.getDrawer().tappedOnInfo = false;
			if ((event.getX() > width * 15 / 17) && (event.getY() > height / 17) && (event.getY() < height * 3 / 17)) {
				durakScience.getDrawer().drawInstruction = true;			
			}
			if(schemeTouched){
				// Saves the scroll position and cell size after a pan or zoom.
				durakScience.getDbLink().saveScienceParameters(new Coords(durakScience.getX(), durakScience.getY()), durakScience.getCoordsBox().cell);
			}
			Rect redRect = getElementByEvent(event);
			// Release on start or cancel with no coin dragged: start loads the game unless in
			// training, which opens the instruction instead; cancel clears added rules only when
			// onedElements is empty.
			if (!coinTouched && event.getX() > durakScience.getCoordsBox().getInnerPanelLine() && event.getY() > durakScience.getCoordsBox().getPanelLine()){
				if(event.getY() > durakScience.getCoordsBox().getPanelLine() + (durakScience.getCoordsBox().getHeight() - durakScience.getCoordsBox().getPanelLine()) / 3)
				{
					
					durakScience.unpressStartGameButton();
					if(!durakScience.getDrawer().thisIsTraining){
						durakScience.startLoadGame();
					} else {
						durakScience.getDrawer().drawInstruction = true;
					}
				} else {
					if(durakScience.getDrawer().onedElements.size() == 0){
						durakScience.clearAddedRules();
					}
					durakScience.unpressCancelButton();
				}
			} else {
				// Release on the buy strip: a taken element in LEARNING status is bought if money
				// suffices, else an alert shows; otherwise in the triple menu it toggles the rule
				// in the added rules.
				if ((event.getX() < durakScience.getCoordsBox().getInnerPanelLine()) && (event.getY() > durakScience.getCoordsBox().getPanelLine() - durakScience.getCoordsBox().getBuyButtonHeight()) && (event.getY() < durakScience.getCoordsBox().getPanelLine())){
						if (canBuyTakedElement()){
							if(durakScience.moneyEnough()){
								durakScience.soundPleer.play(SoundPleer.SoundEnum.LOSE_MONEY);
								durakScience.buyMode();
							} else {
								durakScience.soundPleer.play(SoundPleer.SoundEnum.ALERT);
								alertNotEnoughMoney();
							}

						} else {
							if(durakScience.getDrawer().tripleMenuDraw()){
								if(durakScience.getDrawer().thisTripleRuleOned()){
									durakScience.removeFromAddedRules(durakScience.getTakedElementTechName());
								} else {
									durakScience.addToAddedRules(durakScience.getTakedElementTechName());
								}
							}
						}

				}
				
				// All three buttons are released whatever the release did.
				durakScience.unpressStartGameButton();
				durakScience.unpressCancelButton();
				durakScience.unpressBuyButton();
				// A tap of at most 10 px on a rect selects it and shows its info; the early return
				// skips clearing the marked element and coinTouched below.
				if(!((Math.abs(downX - event.getX()) > 10) || (Math.abs(downY - event.getY()) > 10))){
					if (event.getY() < durakScience.getCoordsBox().getPanelLine()) {
						durakScience.getCoordsBox().getCell();
						if(redRect != null){
								durakScience.soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
								durakScience.notEnoughMoney = false;
								durakScience.setTakedElement(redRect);
								durakScience.setMarkedElement(null);
								durakScience.switchTo(DurakScience.DowndisplayTypeEnum.INFO);
								durakScience.getDrawer().getScrollingInfoText().setTextStrings(durakScience.getDescriptionsByRule());
								return;					
							}
					} else {
						// A tap on the coin side of the panel switches to the coins view once the
						// info has been watched.
						if((event.getX() < durakScience.getCoordsBox().getInnerPanelLine()))
						if(durakScience.isInfoWatched()){
							durakScience.switchTo(DurakScience.DowndisplayTypeEnum.COINS);
						}
						
					}
				}
				// A coin dropped on a rule above the panel line turns it on if available; a rule
				// that can be bought but is not yet gets an alert, and any other drop puts the
				// coin back.
				if (coinTouched){
					if (redRect != null && event.getY() < durakScience.getCoordsBox().getPanelLine()){
						if(durakScience.ruleAvailable(redRect.getName())){
							durakScience.soundPleer.play(SoundPleer.SoundEnum.LOSE_MONEY);
							durakScience.getDrawer().animateTurnRuleOn(redRect, touchedCoin);
						} else if(durakScience.buyRuleAvailable(redRect.getName())){
							durakScience.soundPleer.play(SoundPleer.SoundEnum.ALERT);
							durakScience.getCoordsBox().restoreCoinCoords(touchedCoin);
							alertRuleNotBuyed();
						} else {
							durakScience.getCoordsBox().restoreCoinCoords(touchedCoin);
						}
					} else {
						durakScience.getCoordsBox().restoreCoinCoords(touchedCoin);
					}
				}
				durakScience.setMarkedElement(null);
				coinTouched = false;
			}
		}
		
	}

	
	@Override
	public void onClick(View v) {

	}

	public void onMenuKeyDown(int keyCode, KeyEvent event) {

	}

	public void onSearchKeyDown(int keyCode, KeyEvent event) {

	}

	public void onHomeKeyDown(int keyCode, KeyEvent event) {

	}

	public void onBackKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open instruction; only otherwise does it fade out and schedule
		// DarkAction after DURAK_SCIENCE_DARK_ACTION plus 250.
		if (durakScience.getDrawer().drawInstruction){
			durakScience.getDrawer().drawInstruction = false;
		} else {
			durakScience.getDrawer().startDarking();
			DarkAction da = new DarkAction(TimeConsts.DURAK_SCIENCE_DARK_ACTION + 250);
			da.execute();
		}



	}



	/**
	 * Delayed action that calls kill_me on the display's context; copyForDelayedExecute returns a
	 * new instance with the same interval.
	 */
	public class DarkAction extends Action{
		
		public DarkAction(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			durakScience.display.context.kill_me();
			
		}

		@Override
		public Action copyForDelayedExecute() {
			return new DarkAction(interval);
		}
		
	}
	
	
	/**
	 * True only when an element is taken and its status is LEARNING.
	 */
	public boolean canBuyTakedElement() {
		if((durakScience.getTakedElement() != null) && (durakScience.getModeStatus(durakScience.getTakedElementTechName()) == DbLink.StatusesEnum.LEARNING)){
			return true;
		} else {
			return false;
		}
	}
	
}
