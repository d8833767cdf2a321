/*
 * Turns touch and back-key events for the pyramid card game into board panning, card moves and
 * end-screen button actions. On touch-down the code records whether the finger landed on a
 * playable card; if not, it stores the start point and the current board offset. Touch-move then
 * pans the board by the finger's travel, clamped to the drawer's borders. Touch-up draws from the
 * stock corner, plays a tapped card or runs a win/lose button. In every touch handler the
 * instruction overlay takes precedence, then the game dialog, and only then the board. dontMove
 * and chainEmpty carry state from one event to the next.
 */
package com.zalrarex.android.cards_house.pyramid;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.List;

public class InputPyramidController extends AInputController {

	/**
	 * Same object as the game passed to the constructor, cast once so the handlers can reach the
	 * pyramid's drawer, card grid and statistics; the cast fails at construction if the game is
	 * not a Pyramid.
	 */
	public Pyramid pyramid;
    /**
     * Set on touch-down over a card that can be played now, so the following move events do not
     * pan the board under the finger; cleared on touch-up, but only in the board branch, not while
     * a dialog or the instruction overlay is up.
     */
    public boolean dontMove = false;
    /**
     * Makes each chain count once: it goes true when a card is drawn from the stock and false
     * after the first card is played onto that drawn card.
     */
    public boolean chainEmpty = true;


	public InputPyramidController(AGame game, int x, int y) {
		super(game, x, y);
		this.pyramid = (Pyramid) game;
	}


	/**
	 * Delayed action that takes a card back out of the drawer's touchedCards list; actionUp
	 * schedules it with a delay of 750 after a tap on a card that does not fit.
	 */
	public class CancelTouchCard extends Action {
		
		public Card card;

		public CancelTouchCard (int delay, Card card) {
			super (delay);

			this.card = card;
		}



		@Override
		protected void actionAction() {
			pyramid.getDrawer ().touchedCards.remove (card);
		}



		@Override
		public Action copyForDelayedExecute() {
			return null;
		}
	}

    /**
     * Touch-down point in screen pixels; fixedPosition is the board offset at that same moment.
     * actionMove computes the new offset from both, so it relies on a touch-down having set them
     * first.
     */
    public Coords position;
    public Coords fixedPosition;

	@Override
	protected void actionDown(MotionEvent event) {
		// Overlays take priority: a touch-down goes to the instruction dialog if shown, else to
		// the game dialog, and reaches the board only when neither is open.
		if (pyramid.getDrawer().showInstruction) {
            pyramid.getDrawer().pyramidInfoDialog.tapDownOnScreen(event);
        } else if (pyramid.getDrawer().drawGameDialog) {
            pyramid.getDrawer().pyramidGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.DOWN);
        } else {

            // The two end-screen buttons share one band from 8/10 to 9/10 of the height; green
            // spans 5/9 to 8/9 of the width, red 1/9 to 4/9. With a 900x1600 drawer, green is x
            // 500..800, y 1280..1440. Touch-down only sets the pressed flags; the action runs on
            // touch-up.
            if (pyramid.getDrawer().lookEnum.equals(PyramidDrawer.PyramidLookEnum.WIN)) {
                if (event.getX() > pyramid.getDrawer().width * 5 / 9 && event.getX() < pyramid.getDrawer().width * 8 / 9) {
                    if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
                        pyramid.getDrawer().greenButtonPressed = true;
                    }
                }
                if (event.getX() > pyramid.getDrawer().width * 1 / 9 && event.getX() < pyramid.getDrawer().width * 4 / 9) {
                    if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
                        pyramid.getDrawer().redButtonPressed = true;
                    }
                }
            }
            if (pyramid.getDrawer().lookEnum.equals(PyramidDrawer.PyramidLookEnum.LOSE)) {
                if (event.getX() > pyramid.getDrawer().width * 5 / 9 && event.getX() < pyramid.getDrawer().width * 8 / 9) {
                    if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
                        pyramid.getDrawer().greenButtonPressed = true;
                    }
                }
                if (event.getX() > pyramid.getDrawer().width * 1 / 9 && event.getX() < pyramid.getDrawer().width * 4 / 9) {
                    if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
                        pyramid.getDrawer().redButtonPressed = true;
                    }
                }
            }
            // Hit test for each unlocked card: its grid coords come from row vNum, column hNum and
            // the row length, shifted by the current pan offset drawedPosition, and the hit box is
            // the card size.
            for (List<Card> cardsList : pyramid.cardsPyramid) {
                for (Card card : cardsList) {
                    int vNum = pyramid.cardsPyramid.indexOf(cardsList);
                    int hNum = cardsList.indexOf(card);

                    Coords coords = pyramid.getDrawer().getCardCoordsForCard(hNum, vNum, cardsList.size());
                    if (pyramid.booleanCardsPyramid.get(vNum).get(hNum).equals(Pyramid.PyramidCardStateEnum.UNLOCKED)) {

                        // Only a card that fits the last card in line blocks panning; pressing on
                        // a locked or non-fitting card still starts a drag.
                        if (cardIsNearToMain(card)) {
                            if (event.getX() > coords.getX() + pyramid.getDrawer().drawedPosition.getX() && event.getX() < coords.getX() + pyramid.getDrawer().cardSubDrawer.getCardSizes().getX() + pyramid.getDrawer().drawedPosition.getX()) {
                                if (event.getY() > coords.getY() + pyramid.getDrawer().drawedPosition.getY() && event.getY() < coords.getY() + pyramid.getDrawer().cardSubDrawer.getCardSizes().getY() + pyramid.getDrawer().drawedPosition.getY()) {
                                    dontMove = true;
                                }
                            }
                        }
                    }


                }

            }
            // No start point is stored when a playable card was hit, so position and fixedPosition
            // keep their values from the last drag.
            if (!dontMove) {
                this.position = new Coords(Math.round(event.getX()), Math.round(event.getY()));
                this.fixedPosition = new Coords(pyramid.getDrawer().drawedPosition.getX(), pyramid.getDrawer().drawedPosition.getY());
            }
        }
	}

	@Override
	protected void actionMove(MotionEvent event) {
		if(!pyramid.getDrawer().showInstruction){
            if(pyramid.getDrawer().drawGameDialog){
                pyramid.getDrawer().pyramidGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.MOVE);
            } else {
                if (!dontMove) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // New offset = offset at touch-down plus finger travel. Example: fixed (10,0),
                    // start (100,200), now (130,180) gives (40,-20) before clamping.
                    Coords fixedMovedPosition = new Coords(Math.round(this.fixedPosition.getX() + (currentX - this.position.getX())),
                            Math.round(this.fixedPosition.getY() + (currentY - this.position.getY())));

                    Coords min = pyramid.getDrawer().getMinBorders();
                    Coords max = pyramid.getDrawer().getMaxBorders();

                    // Clamp each axis separately to the drawer's min and max borders so the board
                    // cannot be dragged past its limits.
                    if (fixedMovedPosition.getX() < min.getX()) {
                        fixedMovedPosition.setX(min.getX());
                    }
                    if (fixedMovedPosition.getX() > max.getX()) {
                        fixedMovedPosition.setX(max.getX());
                    }
                    if (fixedMovedPosition.getY() < min.getY()) {
                        fixedMovedPosition.setY(min.getY());
                    }
                    if (fixedMovedPosition.getY() > max.getY()) {
                        fixedMovedPosition.setY(max.getY());
                    }
                    // drawedPosition is updated in place, and the drawer and the hit tests in
                    // actionDown and actionUp all read it.
                    pyramid.getDrawer().drawedPosition.setX(fixedMovedPosition.getX());
                    pyramid.getDrawer().drawedPosition.setY(fixedMovedPosition.getY());
                }
            }
        }
	}


	   @Override
	    protected void actionUp(MotionEvent event) {
		if(this.pyramid.getDrawer().showInstruction){
            this.pyramid.getDrawer().pyramidInfoDialog.tapOnScreen(event);
        } else if (this.pyramid.getDrawer().drawGameDialog) {
            this.pyramid.getDrawer().pyramidGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.UP);
        } else {
		    dontMove = false;
			// a tap in the top-left corner draws the next card
			if(event.getX() > 0 && event.getX() < this.pyramid.getDrawer().cardSubDrawer.getCardSizes().getX() + this.pyramid.getDrawer().cardSubDrawer.cardSizes.getX()/3){
				// The stock zone runs from the screen origin to the card size plus one third of
				// the card width on both axes; the height bound also adds a third of the width.
				// For a 120x180 card that is x < 160, y < 220.
				if (event.getY() > 0 && event.getY() < this.pyramid.getDrawer().cardSubDrawer.getCardSizes().getY() +  this.pyramid.getDrawer().cardSubDrawer.cardSizes.getX()/3){
					chainEmpty = true;
					this.pyramid.soundPleer.play(SoundPleer.SoundEnum.BEATED);
					this.pyramid.getDrawer().throwCard();
					this.pyramid.nextCard();
				}
			}
		    // A tap on an unlocked card that fits plays it: the drawer is told first, then
		    // CARDS_OUT is incremented, a chain may be counted, and finally the pyramid takes the
		    // card. A tap on a card that does not fit marks it touched until CancelTouchCard
		    // removes it.
		    for(List<Card> cardsList : this.pyramid.cardsPyramid){
		      		for(Card card : cardsList){
		      		  	int vNum = this.pyramid.cardsPyramid.indexOf(cardsList);
		      		  	int hNum = cardsList.indexOf(card);
		      		  	
			      		if(this.pyramid.booleanCardsPyramid.get(vNum).get(hNum).equals(Pyramid.PyramidCardStateEnum.UNLOCKED)){
				      		Coords coords = this.pyramid.getDrawer().getCardCoordsForCard(hNum, vNum, cardsList.size());
			      			if(event.getX() > coords.getX() + this.pyramid.getDrawer().drawedPosition.getX()){
			      				if(event.getX() < coords.getX() + this.pyramid.getDrawer().cardSubDrawer.getCardSizes().getX() + this.pyramid.getDrawer().drawedPosition.getX() ){
			      					if(event.getY() > coords.getY()  + this.pyramid.getDrawer().drawedPosition.getY()){
					      				if(event.getY() < coords.getY()  + this.pyramid.getDrawer().cardSubDrawer.getCardSizes().getY() + this.pyramid.getDrawer().drawedPosition.getY() ){
					      					if(cardIsNearToMain(card)){
												this.pyramid.getDrawer().addCard(card, hNum, vNum, cardsList.size());
												int value = this.pyramid.resultStatistics.get(Pyramid.CARDS_OUT);
												this.pyramid.resultStatistics.put(Pyramid.CARDS_OUT, value + 1);
												// Size is read before pyramid.addCard appends the
												// card, so a size of 1 means the line holds only the
												// drawn card and this is the first card of a new
												// chain.
												if(this.pyramid.getMainCardsLine().size() == 1){
													if(chainEmpty){
														chainEmpty = false;
														int chains = this.pyramid.resultStatistics.get(Pyramid.CHAINS);
														this.pyramid.resultStatistics.put(Pyramid.CHAINS, chains + 1);
													}
												}
					      						this.pyramid.addCard(card);
					      					} else {
					      						this.pyramid.getDrawer().touchedCards.add (card);
					      						CancelTouchCard cancelTouchCard = new CancelTouchCard (750, card);

					      						cancelTouchCard.execute ();
					      					}
					      				}
									}
								}
							}
						}
					}
				}
		    // Pressed flags are cleared on every touch-up on the win screen, wherever the finger
		    // lifts. Green opens the lottery when winsBeforeLotteryNum is 0 and resets the game
		    // otherwise; red quits and only works while winsBeforeLotteryNum is above 0.
		    if(this.pyramid.getDrawer().lookEnum.equals(PyramidDrawer.PyramidLookEnum.WIN)) {
                this.pyramid.getDrawer().greenButtonPressed = false;
                this.pyramid.getDrawer().redButtonPressed = false;
                if (event.getX() > pyramid.getDrawer().width * 5 / 9 && event.getX() < pyramid.getDrawer().width * 8 / 9) {
                    if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
                        this.pyramid.soundPleer.play(SoundPleer.SoundEnum.CHOOSE_GAME);
                        if (this.pyramid.getDrawer().winsBeforeLotteryNum == 0) {
                            this.pyramid.loadLottery();
                        } else {
                            this.pyramid.loadReset();
                        }
                    }
                }
				if(this.pyramid.getDrawer().winsBeforeLotteryNum > 0 && event.getX() > pyramid.getDrawer().width * 1 / 9 && event.getX() < pyramid.getDrawer().width * 4 / 9) {
					if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
						this.pyramid.soundPleer.play(SoundPleer.SoundEnum.ENOUGH);
						this.pyramid.getContext().destroyPleer();
						this.pyramid.loadKill();
					}
				}
			}
			// On the lose screen, green does nothing while the reset loader is still darkening.
			// With lives left it resets the game; with none it runs checkHasLifes and opens the
			// shop. Red always quits.
			if(this.pyramid.getDrawer().lookEnum.equals(PyramidDrawer.PyramidLookEnum.LOSE)) {
                this.pyramid.getDrawer().greenButtonPressed = false;
                this.pyramid.getDrawer().redButtonPressed = false;
                if (event.getX() > pyramid.getDrawer().width * 5 / 9 && event.getX() < pyramid.getDrawer().width * 8 / 9) {

                    if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10) {
                        if (!this.pyramid.resetLoader.darking) {
                            if (this.pyramid.hasGameLifes()){

                                this.pyramid.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
                                this.pyramid.getContext().destroyPleer();

                                this.pyramid.loadReset();

                            } else {
                                this.pyramid.getContext().destroyPleer();
                                this.pyramid.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
                                this.pyramid.checkHasLifes();
                                this.pyramid.startShop();
                            }
                        }
                    }
                }
            if(event.getX() > pyramid.getDrawer().width * 1 / 9 && event.getX() < pyramid.getDrawer().width * 4 / 9) {
                if (event.getY() > pyramid.getDrawer().height * 8 / 10 && event.getY() < pyramid.getDrawer().height * 9 / 10){
                    this.pyramid.getContext().destroyPleer();
					this.pyramid.soundPleer.play(SoundPleer.SoundEnum.ENOUGH);
                    this.pyramid.loadKill();
                }
            }
            }
        }
	}

    // a card fits when its rank differs by one from the last card in line, wrapping between ace and king
    public boolean cardIsNearToMain(Card card){
        // With no last card in line, no card counts as fitting, so taps on the board neither play
        // cards nor block panning.
        if(pyramid.getLastCardInLine() == null)
            return false;
        else {
            if(Math.abs(card.getBulk().getInt() - pyramid.getLastCardInLine().getBulk().getInt()) == 1
                    || Math.abs(card.getBulk().getInt() - pyramid.getLastCardInLine().getBulk().getInt()) == 12)
                return true;
        }
        return false;
    }
    public boolean TRUE_cardIsNearToMain(Card card){
        return true;
    }

	@Override
	public void onBackKeyDown(int keyCode, KeyEvent event) {
        // Back key closes the instruction overlay with a click sound, or else closes the
        // exit-confirm dialog; in any other state it toggles the game dialog open or closed.
        if(pyramid.getDrawer().showInstruction){
            pyramid.soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
            pyramid.getDrawer().showInstruction = false;
        } else if (pyramid.getDrawer().pyramidGameDialog.showExitConfirmDialog) {
            pyramid.getDrawer().pyramidGameDialog.showExitConfirmDialog = false;
        } else {
            pyramid.getDrawer().drawGameDialog = !pyramid.getDrawer().drawGameDialog;
        }
    }



}
