/*
 * Turns touch and hardware-key events on the Durak game screen into game actions. onTouchEvent
 * sends each touch to actionDown, to a move handler (drag, table-gesture tracking or hand
 * scrolling), or to actionUp. Down records what was grabbed: a hand card in takedCardCoordinate, a
 * fresh deck card, or a point on the table. Move drags the card and lights possible targets, and
 * up decides between attack, beat, transfer, deck draw, selection toggling or a table swipe.
 * Overlays, the game dialog and the results table take input before any card logic runs.
 * takedCards is shared with the Drawer by reference, and delayed steps run through small Action
 * and AsyncTask subclasses that act on durakGame and coordsBox when they fire.
 */
package com.zalrarex.android.cards_house.controllers;

import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.durak.CoordinatesBox;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.players.Dumb;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Gesture state is kept in fields because one drag spans several onTouchEvent calls. All screen
 * geometry comes from the game's CoordinatesBox.
 */
public class InputController implements View.OnClickListener {
	
	private DurakGame durakGame;
	private CoordinatesBox coordsBox;
	/**
	 * Screen size passed in by the caller, read only as the tap tolerance (width/10, height/10)
	 * around the axe sign in actionUp.
	 */
	private int width, height;
	
	/**
	 * clearTakedCards runs here so that takedCards is non-null before the first touch, since
	 * actionDown reads takedCards.size(). It also hands the same list to the Drawer, so durakGame
	 * must already have its drawer.
	 */
	public InputController(DurakGame _durakGame, int _width, int _height) {
		durakGame = _durakGame;
		width = _width;
		height = _height;
		coordsBox = durakGame.getCoordsBox();
		clearTakedCards();
	}

	/**
	 * Does nothing: the search key has no effect on the game.
	 */
	public void onSearchKeyDown(int keyCode, KeyEvent msg) {
	}

	/**
	 * Does nothing: the menu key has no effect on the game.
	 */
	public void onMenuKeyDown(int keyCode, KeyEvent msg) {
	}

	/**
	 * Back closes an open instruction or dark-curtain overlay first. If that overlay was the start
	 * instruction, dealing resumes through giveNextCardOnTakeover and the flag is cleared, so this
	 * happens once. With no overlay, back closes the exit-confirm dialog if it is shown, and
	 * otherwise toggles the in-game dialog. Returns false on every path.
	 */
	public boolean onBackKeyDown(int keyCode, KeyEvent msg) {
		if (durakGame.getDrawer().showDarkCurtain || durakGame.getDrawer().showInstruction) {
			durakGame.getDrawer().showDarkCurtain = false;
			durakGame.getDrawer().showInstruction = false;
			if (durakGame.getDrawer().thisIsStartInstruction) {
				durakGame.giveNextCardOnTakeover(); 
				durakGame.getDrawer().thisIsStartInstruction = false;
			}
		}
		else {
			if (durakGame.getDrawer().durakGameDialog.showExitConfirmDialog) durakGame.getDrawer().durakGameDialog.showExitConfirmDialog = false;
			else durakGame.getDrawer().drawGameDialog = !durakGame.getDrawer().drawGameDialog;
		}
		return false;
	}

	/**
	 * Returns true unconditionally and changes no state.
	 */
	public boolean onHomeKeyDown(int keyCode, KeyEvent msg) {
		return true;
	}

	/**
	 * Click events are not used; all input arrives through onTouchEvent and the key methods.
	 */
	@Override
	public void onClick(View v) { }
	
	/*********************************
	 * Tap works
	 *********************************/
	
	private CardCoordinate cardOnTableTouched;
	/**
	 * Set on a down inside the table area and cleared on the following up. While it is true, move
	 * events update controlCircleCoords instead of scrolling the hand.
	 */
	public boolean tableTouched = false;
	private boolean tableCardTouched = false;
	/**
	 * Down point of a table touch: the anchor that every table swipe is measured from.
	 */
	public int tableTouchX, tableTouchY;
	/**
	 * Current finger position during a table drag. It is null outside a drag, and actionUp resets
	 * it.
	 */
	public Coords controlCircleCoords; 
	
	/**
	 * Returns the straight-line distance from the anchor to the finger, rounded, or 0 when no drag
	 * is active. Example: anchor (100,200) and finger (130,240) give sqrt(900+1600) = 50.
	 */
	public int getRadius() {
		int radius = 0;
		try {
			if (controlCircleCoords != null)
				radius = (int) Math.round(Math.sqrt((controlCircleCoords.getX()-tableTouchX)*(controlCircleCoords.getX()-tableTouchX)+(controlCircleCoords.getY()-tableTouchY)*(controlCircleCoords.getY()-tableTouchY)));
		} catch (NullPointerException e) {}
		return radius;
	}
	/**
	 * True while the finger is more than a fifth of the width left of the anchor and has risen
	 * less than 20% of the table height (hand line minus opponents line). A downward move gives a
	 * negative ratio, so only the leftward test limits it. Example: width 500, anchor x 400,
	 * finger x 250 gives 150 > 100. This matches the left-swipe test in actionUp.
	 */
	public boolean isNextTurnShow() {
		return controlCircleCoords != null && (tableTouchX-controlCircleCoords.getX() > coordsBox.width/5 && 100*((float)(tableTouchY-controlCircleCoords.getY())/(coordsBox.getUserHandLine()-coordsBox.getOpponentsLine()))<20)	;
	}
	/**
	 * True while the finger is more than a quarter of the width below the anchor and within a
	 * fifth of the width sideways. This matches the retreat swipe in actionUp.
	 */
	public boolean isRetreatShow() {
		return controlCircleCoords != null && (controlCircleCoords.getY() > tableTouchY + coordsBox.width/4 && Math.abs(tableTouchX-controlCircleCoords.getX()) < coordsBox.width/5)	;
	}

	/**
	 * Rounds the float event position to whole pixels.
	 */
	public void saveControlCircleCoords(MotionEvent event) {
		controlCircleCoords = new Coords(Math.round(event.getX()), Math.round(event.getY()));
	}
	
	/*********************************
	 * CARD MOVING
	 *********************************/

	private CardCoordinate takedCardCoordinate;
	public List<CardCoordinate> takedCards; // cards selected to be played together
	
	/**
	 * takedCardsTouched: the down landed on an already selected card. armenianTake: a deck card
	 * was drawn under "armenian" while attacking on an empty table. secondTryTake: a deck card was
	 * drawn under "second_try" while the defender had nothing to beat with. takeFromDeck: the
	 * grabbed card came from the deck.
	 */
	public boolean takedCardsTouched, armenianTake = false,
		secondTryTake = false, takeFromDeck = false;
	private boolean true_light;
	private boolean alreadyKilled = false;
	/**
	 * gamerLoseCard blocks further deck draws after a drawn card is released outside the hand.
	 * getOnePokerCard is passed as the last flag of the poker draw task. dontUp makes actionMove
	 * ignore drags that began on an overlay until the matching up clears it.
	 */
	public boolean gamerLoseCard = false, getOnePokerCard = false, dontUp = false;
	private int old_x, old_y, touch_move_count;
	private final int TOUCH_MOVE_HOP = 5;
	private double SQUARE_ALERT = 0.5;
	/**
	 * Down position when a hand card was grabbed; zeroed on every down. An up within 10 px of it
	 * on both axes counts as a tap rather than a drag.
	 */
	private float takeCardFromHandX, takeCardFromHandY;
	
	/**
	 * Any other action value, such as ACTION_CANCEL, is ignored. On a move, an open game dialog
	 * gets the event first. Otherwise a grabbed card is dragged, a table touch updates the control
	 * circle, and a move with nothing grabbed scrolls the hand.
	 */
	public void onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			actionDown(event);
			return;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (durakGame.getDrawer().drawGameDialog) {
				durakGame.getDrawer().durakGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.MOVE);
				return;
			}
			if (takedCardCoordinate != null) actionMove(event);
			else if (tableTouched) saveControlCircleCoords(event);
			else {
				scrollCards(event);
				return;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			actionUp(event);
			return;
		}
	}
	
	/**
	 * Scrolls only when cantSeeCardSigns reports the hand too crowded and the finger is in the
	 * strip half a card width above the hand line. The finger X is mapped to a viewer offset and
	 * the hand is re-laid out.
	 */
	private void scrollCards(MotionEvent event) {
		if (
				durakGame.getCoordsBox().cantSeeCardSigns()
				&& event.getY() > durakGame.getCoordsBox().getUserHandLine() - durakGame.getCoordsBox().getCardSizes().get(0)/2
				&& event.getY() < durakGame.getCoordsBox().getUserHandLine()
		) {
			durakGame.getCoordsBox().setxCardViewer(coordsBox.tranformateStatusbarCoordToXCardView(Math.round(event.getX())));
			durakGame.getCoordsBox().reorderUserHand();
		}
	}
	
	/**
	 * Order matters: an overlay and the game dialog swallow the down. The hand strip,
	 * results-table buttons and lose choices are handled next, then one of three regions: hand or
	 * selected cards, deck, or table.
	 */
	private void actionDown(MotionEvent event) {
		// The overlay gets the tap, and dontUp stops the same gesture from dragging a card
		// underneath.
		if (durakGame.getDrawer().showInstruction || durakGame.getDrawer().showDarkCurtain) {
			durakGame.getDrawer().dialogLongTextSubDrawer.tapDownOnScreen(event);
			dontUp = true;
		}
		else {
			if (durakGame.getDrawer().drawGameDialog) {
				durakGame.getDrawer().durakGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.DOWN);
				return;
			}
			// scrolling of cards in hand on statusbar 
			if (
					event.getY() > durakGame.getCoordsBox().getUserHandLine() - durakGame.getCoordsBox().getCardSizes().get(0)/2
					&& event.getY() < durakGame.getCoordsBox().getUserHandLine()
			) {
				// Unlike scrollCards, this runs whether or not card signs are readable.
				durakGame.getCoordsBox().setxCardViewer(coordsBox.tranformateStatusbarCoordToXCardView(Math.round(event.getX())));
				durakGame.getCoordsBox().reorderUserHand();
			}
			// A down only marks buttons as pressed or records a lose choice; the actions
			// themselves run on up, which also clears the pressed flags.
			if (durakGame.isResultsTable()) {
				// res table user touch events
				if (
						event.getY() > durakGame.getCoordsBox().height - durakGame.getCoordsBox().getCardSizes().get(0) - durakGame.getCoordsBox().SMALL_INDENT
						&&
						event.getY() < durakGame.getCoordsBox().height - durakGame.getCoordsBox().SMALL_INDENT
				) {
					// Green button band: 7/15 to 14/15 of the width, e.g. 700 to 1400 px on a 1500
					// px screen. It lights only when it would act: on a win or draw, after a lose
					// choice, or in simple mode.
					if (event.getX() > durakGame.getCoordsBox().width*7/15 && event.getX() < durakGame.getCoordsBox().width*14/15) {
						if (durakGame.isGamerWins() || durakGame.isGameDrawed() || durakGame.getDrawer().loseChoice != Drawer.LoseChoiceEnum.NONE || ((DurakGameActivity) durakGame.getContext()).isSimple()) {
							durakGame.getDrawer().greenButtonPressed = true;
						}
					}
					else if (event.getX() > durakGame.getCoordsBox().width/15 && event.getX() < durakGame.getCoordsBox().width*5/15) {
						// Red button band: 1/15 to 5/15 of the width.
						durakGame.getDrawer().redButtonPressed = true;
					}
				}

				// Lose choices are offered only when the player did not win. The three bands are
				// measured down from the opponents line in card heights: up to 2 for CLEAR_WINS,
				// from 2 to 3.5 minus width/14 for TURN_RULE_OFF, and a band around 3.5 for
				// PAY_COIN.
				if (!durakGame.isGamerWins()) {
					if (
							event.getY() > Math.round(durakGame.getCoordsBox().getOpponentsLine() + durakGame.getCoordsBox().getCardSizes().get(1)*1.75) - durakGame.getCoordsBox().width/5
							&& event.getY() < Math.round(durakGame.getCoordsBox().getOpponentsLine() + durakGame.getCoordsBox().getCardSizes().get(1)*2)
					) {
						durakGame.getDrawer().loseChoice = Drawer.LoseChoiceEnum.CLEAR_WINS;
					}
					else if (
							event.getY() > Math.round(durakGame.getCoordsBox().getOpponentsLine() + durakGame.getCoordsBox().getCardSizes().get(1)*2)
							&& event.getY() < Math.round(durakGame.getCoordsBox().getOpponentsLine() + durakGame.getCoordsBox().getCardSizes().get(1)*3.5) - durakGame.getCoordsBox().width/14
					) {
						durakGame.getDrawer().loseChoice = Drawer.LoseChoiceEnum.TURN_RULE_OFF;
						// Defaults to the first rule string so that the TURN_RULE_OFF branch in
						// actionUp always has a rule to remove.
						if (durakGame.getDrawer().choosedLoseRule == null) durakGame.getDrawer().choosedLoseRule = durakGame.rulesStrings.get(0);
						// cursor move
						if (event.getX() < durakGame.getCoordsBox().width/7 && durakGame.getDrawer().hasLeftArrow) durakGame.getDrawer().changeLoseRulesCursor(-durakGame.getDrawer().cardSizes.get(1));
						else if (event.getX() > durakGame.getCoordsBox().width*6/7 && durakGame.getDrawer().hasRightArrow) durakGame.getDrawer().changeLoseRulesCursor(durakGame.getDrawer().cardSizes.get(1));
						else durakGame.getDrawer().chooseLoseRule(Math.round(event.getX()));
					}
					else if (
							event.getY() > Math.round(durakGame.getCoordsBox().getOpponentsLine() + durakGame.getCoordsBox().getCardSizes().get(1)*3.5) - durakGame.getCoordsBox().width/14
							&& event.getY() < Math.round(durakGame.getCoordsBox().getOpponentsLine() + durakGame.getCoordsBox().getCardSizes().get(1)*3.5) + durakGame.getCoordsBox().width/10
					) {
						durakGame.getDrawer().loseChoice = Drawer.LoseChoiceEnum.PAY_COIN;
					}
				}
			}
			
			// Scanned from the end so that, where cards overlap, later entries are matched before
			// earlier ones.
			List<CardCoordinate> orderedCardsCoords = coordsBox.getOrderedCardsCoords();
			
			// Cleared so that a tap test on up never compares against an earlier gesture's origin.
			takeCardFromHandX = 0;
			takeCardFromHandY = 0;

			// start user card touch events
			if (event.getY() >= coordsBox.getUserHandLine() || (takedCards.size() > 0 && clickOnTakedCards(event) != null)) {
				// Selected cards sit raised, so they are hit-tested separately through
				// clickOnTakedCards as well as in the hand row.
				takedCardsTouched = clickOnTakedCards(event) != null;
				// The card matches if the touch falls inside its rectangle or on its raised
				// selected position.
				for (int ncard=orderedCardsCoords.size() - 1; ncard >= 0; ncard--) {
					// take some card from hand actions
					if (
						durakGame.getCoordsBox().inInterval(event.getX(), Math.round(orderedCardsCoords.get(ncard).getX()), Math.round(orderedCardsCoords.get(ncard).getX()) + coordsBox.getCardSizes().get(0))
						&&
						(
								durakGame.getCoordsBox().inInterval(event.getY(), Math.round(orderedCardsCoords.get(ncard).getY()), Math.round(orderedCardsCoords.get(ncard).getY()) + coordsBox.getCardSizes().get(1))
								||
								orderedCardsCoords.get(ncard).equals(clickOnTakedCards(event))
						)
					) {
						// check Booring if turned on
						if (durakGame.getRule("boring") && durakGame.getPlayersWheel().getGamer().isAttacking() && durakGame.getTable().getZweis().size()==0) {
							// The "boring" rule, while attacking on an empty table: the down is
							// dropped unless the card may lead. With boring_judge, the card must
							// be among detectStrongestCard of the unselected cards or already
							// selected. Otherwise any hand card with a higher bulk int blocks the
							// grab.
							for (CardCoordinate cc: orderedCardsCoords) {
								if (durakGame.getRule("boring_judge")) { // if judge 
									List<Card> strongest_cards = durakGame.detectStrongestCard(durakGame.getPlayersWheel().getGamer(), untakedCards());
									if (!strongest_cards.contains(orderedCardsCoords.get(ncard).getCard()) && !takedCards.contains(orderedCardsCoords.get(ncard))) return;
								}
								else if (orderedCardsCoords.get(ncard).getCard().getBulk().getInt() < cc.getCard().getBulk().getInt()) return;
							}
						}
						// takeCard makes this the dragged card, and its position is recorded so
						// that actionUp can restoreCoords after a rejected drop.
						takeCard(orderedCardsCoords.get(ncard));
						takeCardFromHandX = event.getX();
						takeCardFromHandY = event.getY();
						orderedCardsCoords.get(ncard).dumpCoords();
						// At most one card is grabbed per down.
						return;
					}
				}
			}
			else if (durakGame.getCoordsBox().inInterval(event.getX(), coordsBox.getRuffCardPos().get(0), coordsBox.getDeckCoords().get(0) + coordsBox.getCardSizes().get(1)) && durakGame.getCoordsBox().inInterval(event.getY(), coordsBox.getDeckCoords().get(1), coordsBox.getDeckCoords().get(1) + coordsBox.getCardSizes().get(1))) {
				// take card or show ruffs on table
				if (
						durakGame.getPhase() == DurakGame.DurakGamePhaseEnum.GET_CARDS && durakGame.getPlayersWheel().getGamer().mayTakeCard()
						|| durakGame.getRule("armenian") && durakGame.getPlayersWheel().getGamer().isAttacking() && durakGame.getTable().getZweis().size()==0
						|| durakGame.getRule("second_try") && durakGame.getPlayersWheel().getGamer().isDefending() && durakGame.getPlayersWheel().hasNoCardsToDefending(durakGame.getPlayersWheel().getGamer())
				) {
					// A card is drawn only if the deck still has cards and the last drawn card was
					// not released outside the hand.
					if (durakGame.getTable().getDeck().getNumberOfCards(true) > 0 && !gamerLoseCard) {
						// check if last card and reformation
						if (durakGame.getPlayersWheel().getGamer().getCardsNumber() == (durakGame.getMaxCardsInHand() - 1)) {
							if (durakGame.getJudgeSayTakeCardsAction() != null) durakGame.getJudgeSayTakeCardsAction().cancelTask();
							durakGame.getDrawer().turnDeckBeatOff();
						}
						
						// takeNewCard makes the drawn card the grabbed card, so this same gesture
						// drags it toward the hand.
						takeNewCard();
						takeFromDeck = true;
						durakGame.getDurakStatistics().incrementFromDeckCardsTaked();
						if (
								durakGame.getRule("armenian")
								&& durakGame.getPlayersWheel().getGamer().isAttacking()
								&& durakGame.getTable().getZweis().size()==0
								&& durakGame.isGame()
						) {
							// Remembered so that actionUp plays this card as an attack even when
							// it is released back in the hand area.
							armenianTake = true;
						}
						if (
								durakGame.getRule("second_try")
								&& durakGame.getPlayersWheel().getGamer().isDefending()
								&& durakGame.getPlayersWheel().hasNoCardsToDefending(durakGame.getPlayersWheel().getGamer())
						) {
							// Remembered so that a failed use of this card ends in gamerRetreat.
							secondTryTake = true;
						}
					}
				}
				else {
					// When drawing is not allowed, tapping the deck shows the ruffs, and a delayed
					// action hides them again.
					if (durakGame.getTable().getDeck().getNumberOfCards(true) != 0) {
						durakGame.getDrawer().setShowRuffsEnabled();
						DisableShowRuffsAsyncTask disableShowRuffsAsyncTask = new DisableShowRuffsAsyncTask(TimeConsts.DURAK_DISABLE_SHOW_RUFFS_ACTION);
						disableShowRuffsAsyncTask.execute();
					}
				}
			}
			else if (event.getY() > coordsBox.getOpponentsLine()){
				// set flag of table touch
				tableTouched = true;
				// Anchor for the swipe gestures tested in actionUp and in the is*Show methods.
				tableTouchX = (int) event.getX();
				tableTouchY = (int) event.getY();
				// Reset, then set to the table card under the finger, so that actionUp opens a
				// card only if the tap starts and ends on it.
				tableCardTouched = false;
				cardOnTableTouched = null;
				for (int ntable_card=0; ntable_card < durakGame.getTable().getTimeVector().size(); ntable_card++) {
					CardCoordinate cc = durakGame.getTable().getTimeVector().get(ntable_card);
					if (durakGame.getCoordsBox().inInterval(event.getX(), cc.getX(), cc.getX()+durakGame.getCoordsBox().getCardSizes().get(0))
						&&
						durakGame.getCoordsBox().inInterval(event.getY(), cc.getY(), cc.getY()+durakGame.getCoordsBox().getCardSizes().get(1))
					) {
						tableCardTouched = true;
						cardOnTableTouched = cc;	
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Copies the hand, then removes each selected card once by Card equality. An empty selection
	 * returns the whole hand.
	 */
	public List<Card> untakedCards() {
		List<Card> ret = new ArrayList<Card>();
		for (Card c: durakGame.getPlayersWheel().getGamer().getCards())
			ret.add(c);
		for (CardCoordinate cc: takedCards)
			ret.remove(cc.getCard());
		return ret;
	}
	
	/**
	 * Hit test against selected cards: X inside the card width, Y within half a card height above
	 * or below the card's Y. Returns the first match in list order, or null.
	 */
	public CardCoordinate clickOnTakedCards(MotionEvent event) {
		for(CardCoordinate cc: takedCards) {
			boolean gettedX = false, gettedY = false;
			if (event.getX() > cc.getX() && event.getX() < cc.getX() + durakGame.getCoordsBox().getCardSizes().get(0)) gettedX = true;
			if (event.getY() > cc.getY() - durakGame.getCoordsBox().getCardSizes().get(1)/2 && event.getY() < cc.getY() + durakGame.getCoordsBox().getCardSizes().get(1)/2) gettedY = true;
			if (gettedX && gettedY) return cc;
		}
		return null;
	}
	
	private void actionMove(MotionEvent event) {
		// Drags are ignored after a down on an overlay and on the results table.
		if (dontUp || durakGame.isResultsTable()) return;
		
		// Group drag applies when attacking on an empty table with cards selected, or under
		// "triple" during a game.
		if (durakGame.getPlayersWheel().getGamer().isAttacking() && durakGame.getTable().getZweis().size()==0 && (takedCards.size() > 0 || (durakGame.getRule("triple") && durakGame.isGame()))) { // move cards together 
			// Under "pairs", the group moves only when the selection size is neither 2 nor 4 and
			// exactly one bulk has an odd count. Under "triple", it moves when the size is 3, the
			// gamer's hand size, or the defender's card count. With neither rule it always moves.
			// Otherwise cancelCardsMove drops the grab once the finger has moved 10 px.
			if (
				durakGame.getRule("pairs") && takedCards.size() != 2 && takedCards.size() != 4 && hasOneSingle(takedCards)
			 	|| durakGame.getRule("triple") && (takedCards.size() == 3 || takedCards.size() == durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() || takedCards.size() == durakGame.getPlayersWheel().getDefending().getCardsNumber())
				|| !durakGame.getRule("pairs") && !durakGame.getRule("triple")
			) {
				moveCardsTandemOrCancel(event);
			}
			else cancelCardsMove(event);
		}
		else if (durakGame.getPlayersWheel().getGamer().isDefending() && durakGame.getTable().getCovered().size() == 0 && takedCards.size()==2 && durakGame.getRule("poker") && durakGame.isGame()) { // move cards together
			// Poker exchange: a defender facing no covered cards drags the two selected cards
			// together.
			moveCardsTandemOrCancel(event);
		}
		else { // usually
			// A deck card drawn under "armenian" is kept between the opponents line and three
			// quarters of a card above the hand line, so it cannot be dragged back into the hand
			// area.
			if (armenianTake) {
				if (event.getY() > durakGame.getCoordsBox().getUserHandLine()) takedCardCoordinate.setY(durakGame.getCoordsBox().getUserHandLine() - coordsBox.getCardSizes().get(1)*3/4);
				else if (event.getY() - coordsBox.getCardSizes().get(1)*3/4 < durakGame.getCoordsBox().getOpponentsLine()) takedCardCoordinate.setY(durakGame.getCoordsBox().getOpponentsLine());
				else takedCardCoordinate.setY(Math.round(event.getY()) - coordsBox.getCardSizes().get(1)*3/4);	
			}
			else takedCardCoordinate.setY(Math.round(event.getY()) - coordsBox.getCardSizes().get(1)*3/4);
			// The card is centred on the finger with its top 3/4 of a card height above it.
			// Example, card 120x180 and finger (400,600): the card is placed at (340,465).
			takedCardCoordinate.setX(Math.round(event.getX()) - coordsBox.getCardSizes().get(0)/2);
			old_x = Math.round(event.getX());
			old_y = Math.round(event.getY());
			touch_move_count++;
			true_light = false;
			// All uncovered table cards are unlit, so at most one target stays lit per move.
			for (CardCoordinate tcc: durakGame.getTable().getUncovered())	tcc.unlight();	 
			CardCoordinate cc = durakGame.getCoordsBox().globalCardIntersection(takedCardCoordinate);
			if (cc != null) {
				true_light = true;
				// A gamer who cannot defend here (attacking, or not defending without
				// "any_defence") only ever gets an alert light. Otherwise the target lights when
				// the judge says the dragged card beats it.
				if (!durakGame.getPlayersWheel().getGamer().isDefending() && (!durakGame.getRule("any_defence") || durakGame.getPlayersWheel().getGamer().isAttacking()))
					cc.alertLight();
				else {
					if (durakGame.getJudge().checkBeaten(cc.getCard(), takedCardCoordinate.getCard())) cc.light();
					else cc.alertLight();
				}
			}
			durakGame.getCoordsBox().cardIntersectionWithSign(takedCardCoordinate);
		}
	}
	
	/**
	 * Counts cards per bulk and returns true only when exactly one bulk has a count of 1 or 3.
	 * Examples: K,K,7 gives true; K,K,7,9 gives false because two bulks are odd; K,K gives false.
	 * A count of 5 is not treated as odd.
	 */
	public boolean hasOneSingle(List<CardCoordinate> takedCards) {
		HashMap<Bulk, Integer> bulksHash = new HashMap<Bulk,Integer>();
		for (CardCoordinate cc: takedCards) {
			if (bulksHash.keySet().contains(cc.getCard().getBulk())) {
				bulksHash.put(cc.getCard().getBulk(), bulksHash.get(cc.getCard().getBulk()) + 1);
			}
			else {
				bulksHash.put(cc.getCard().getBulk(), 1);
			}
		}
		boolean posledSingle = false;
		for (Bulk b: bulksHash.keySet()) {
			if (bulksHash.get(b) == 1 || bulksHash.get(b) == 3)
				if (!posledSingle) posledSingle = true;
				else {
					posledSingle = false;
					break;
				}
		}
		return posledSingle;
	}
	
	private void actionUp(MotionEvent event) {
		// An up that ends an overlay tap goes to the overlay and re-enables dragging for the next
		// gesture.
		if (durakGame.getDrawer().showInstruction || durakGame.getDrawer().showDarkCurtain) {
			durakGame.getDrawer().dialogLongTextSubDrawer.tapOnScreen(event);
			dontUp = false;
			return;
		}
		if (durakGame.getDrawer().drawGameDialog) {
			durakGame.getDrawer().durakGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.UP);
			return;
		}

		// Ends the table-drag circle whatever happens below.
		controlCircleCoords = null;
		
		durakGame.updateLastTurn();
		
		
		// res table user touch events
		if (durakGame.isResultsTable()) {
			// Pressed highlights clear on every release, wherever it lands.
			durakGame.getDrawer().greenButtonPressed = false;
			durakGame.getDrawer().redButtonPressed = false;
			// start res table key press actions
			if (
					event.getY() > durakGame.getCoordsBox().height - durakGame.getCoordsBox().getCardSizes().get(0) - durakGame.getCoordsBox().SMALL_INDENT
					&&
					event.getY() < durakGame.getCoordsBox().height - durakGame.getCoordsBox().SMALL_INDENT
			) {
				// start green (gold) button actions
				if (event.getX() > durakGame.getCoordsBox().width*7/15 && event.getX() < durakGame.getCoordsBox().width*14/15) {
					// Same enable condition as on down, and also blocked while the reset loader is
					// darkening. With game lives, a loss first applies the chosen penalty: clear
					// the win count, remove the chosen rule, or spend a coin. Then a sound plays,
					// chosen by whether wins before the lottery is zero, and the game resets.
					// Without lives the final task is cancelled and the shop opens.
					if ((durakGame.isGamerWins() || durakGame.isGameDrawed() || durakGame.getDrawer().loseChoice != Drawer.LoseChoiceEnum.NONE || ((DurakGameActivity)durakGame.getContext()).isSimple()) && !durakGame.resetLoader.darking) {
						if (durakGame.hasGameLifes()) {
							if (!(durakGame.isGamerWins() || durakGame.isGameDrawed())) {
								if (durakGame.getDrawer().loseChoice.equals(Drawer.LoseChoiceEnum.CLEAR_WINS)) durakGame.gameNum = 0;
								else if (durakGame.getDrawer().loseChoice.equals(Drawer.LoseChoiceEnum.TURN_RULE_OFF)) durakGame.rulesStrings.remove(durakGame.getDrawer().choosedLoseRule);
								else if (durakGame.getDrawer().loseChoice.equals(Drawer.LoseChoiceEnum.PAY_COIN)) durakGame.getDbLink().substractCoin();
							}
							if (durakGame.getWinsBeforeLottery() == 0) {
								durakGame.soundPleer.play(SoundPleer.SoundEnum.CHOOSE_GAME);
								((DurakGameActivity)durakGame.getContext()).destroyPleer();
							}
							else {
								durakGame.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
								((DurakGameActivity)durakGame.getContext()).destroyPleer();
							}
							durakGame.cancelFinalTask();
							durakGame.loadReset();
						}
						else {
							durakGame.cancelFinalTask();
							durakGame.checkHasLifes();
							durakGame.startShop();
						}
					}
				}
				// finish green (gold) button actions
				// start red button actions
				else if (event.getX() > durakGame.getCoordsBox().width/15 && event.getX() < durakGame.getCoordsBox().width*5/15) {
					// Loops over the opponents until at least one sayByEnum(GOODBYE) returns true,
					// then cancels the final task and exits.
					boolean compsNotSay = true;
					while (compsNotSay) {
						for (Player p: durakGame.getPlayersWheel().getOpponents()) {
							if (((Dumb)p).sayByEnum(Comphead.SayActionEnum.GOODBYE)) compsNotSay = false;
						}
					}
					durakGame.cancelFinalTask();
					durakGame.soundPleer.play(SoundPleer.SoundEnum.ENOUGH);
					durakGame.loadExit();
				}
				// finish red button actions
			}
			// finish res table key press actions
		}
		// finish res table user touch events
		
		
		// table clearing
		durakGame.getTable().clearLighting();
		
		// The rest of this branch resolves where a grabbed card was released.
		if (takedCardCoordinate != null) {
			coordsBox.reorderOrderedCardsCoords();
			// Reset on every release. The deck branch below sets it again when a drawn card is
			// released outside the hand, and that blocks the next draw in actionDown.
			gamerLoseCard = false;
			// A card drawn from the deck must be released in the hand area.
			if (durakGame.isTakeCardsGamePhase() && takeFromDeck) {
				// take from deck
				if (event.getY() > durakGame.getCoordsBox().getUserHandLine()) {
					takeFromDeck = false;
					coordsBox.reorderUserHand();
					// Drawing ends once the hand reaches the maximum or the deck is empty: taking
					// is disabled and the game continues or deals from the deck.
					if (durakGame.getPlayersWheel().getGamer().getHand().getCardsNumber() >= durakGame.getMaxCardsInHand() || durakGame.getTable().getDeck().isEmpty()) {
						durakGame.getPlayersWheel().getGamer().mayTakeCard(false);
						if (durakGame.isContinueGame()) durakGame.continueGame();
						else durakGame.getCardsFromDeck();
					}
					takedCardCoordinate = null;
					durakGame.getCoordsBox().reorderUserHand();
				} else {
					// put one against reformation
					durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
					gamerLoseCard = true;
					durakGame.compsSayLoseCard();
				}
				// Returns before the shared reset at the end, so after an off-hand release
				// takedCardCoordinate stays set.
				return;
			}
			else if (event.getY() < coordsBox.getUserHandLine() && !takedCardsClick(event)) {
				// A release above the opponents line targets an opponent directly.
				if (event.getY() < coordsBox.getOpponentsLine()) {
					if (durakGame.getRule("any_attack") && durakGame.getPlayersWheel().getGamer().isAttacking() && durakGame.getTable().getZweis().size()==0) {
						Player defender = durakGame.getPlayersWheel().getOpponents().get(durakGame.getCoordsBox().getOpponentNumberByX(Math.round(event.getX())));
						// In effect this passes when "stop_pickled" is off, or when the chosen
						// defender holds no more than the maximum hand size.
						if (durakGame.getRule("stop_pickled") && defender.getCardsNumber() <= durakGame.getMaxCardsInHand()
								|| !durakGame.getRule("stop_pickled")
								|| (
										durakGame.getRule("stop_pickled")
										&& defender.getCardsNumber() <= durakGame.getMaxCardsInHand()
										&& durakGame.getTable().isEveryEnemyHasOvercard(durakGame.getPlayersWheel().getGamer())
								)
						) {
							// The defender is the opponent whose area contains the release X, and
							// it is set before any attack.
							durakGame.getPlayersWheel().setDefending(durakGame.getPlayersWheel().getOpponents().get(durakGame.getCoordsBox().getOpponentNumberByX(Math.round(event.getX()))));
							List<Integer> ts;
							ts = durakGame.getCoordsBox().generateXAndYForAttackCard();
							// Each selected card takes its own slot from
							// generateXAndYForAttackCard. The slot computed just above serves only
							// the single-card attack.
							if (takedCards.size() > 0) {
								for (CardCoordinate cc: takedCards) {
									ts = durakGame.getCoordsBox().generateXAndYForAttackCard();
									durakGame.attack(
										new AnimatedCard(cc, ts.get(0), ts.get(1), 100L, false),
										durakGame.getPlayersWheel().getGamer()
									);
								}
								clearTakedCards();
							}
							else {
								durakGame.attack(
									new AnimatedCard(takedCardCoordinate, ts.get(0), ts.get(1), 100L, false),
									durakGame.getPlayersWheel().getGamer()
								);
								takedCardCoordinate.setX(ts.get(0)); takedCardCoordinate.setY(ts.get(1));
								if (armenianTake) armenianTake = false;	
							}
						}
					}
					else {
						// Without "any_attack", dropping on an opponent makes that opponent say
						// DONT with an alert sound, and the card goes back.
						for (Player c: durakGame.getPlayersWheel().getOpponents()) {
							List<Integer> compCoords = durakGame.getCoordsBox().getXandYforOpponent(durakGame.getPlayersWheel().getPlayers().indexOf(c));
							int compStep = durakGame.getCoordsBox().getOpponentStep();
							if (event.getX() > compCoords.get(0) && event.getX() < compCoords.get(0) + compStep && event.getY() < durakGame.getCoordsBox().getOpponentsLine()) {
								durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
								((Dumb)c).sayByEnum(Comphead.SayActionEnum.DONT);
							}
						}
						takedCardCoordinate.restoreCoords();
					}
					// A card drawn under "second_try" that ends up here triggers a retreat.
					if (secondTryTake) {
						gamerRetreat(); secondTryTake = false;
					}
				}
				else {
					// A release on the table: the card it overlaps, if any, is the beat target.
					CardCoordinate cc = durakGame.getCoordsBox().globalCardIntersection(takedCardCoordinate);
					if (cc != null) {
						cc.unlight();
						// Beating is allowed when defending, or under "any_defence" without
						// "defence_order".
						if (durakGame.getPlayersWheel().getGamer().isDefending() || (durakGame.getRule("any_defence") && !durakGame.getRule("defence_order"))) {
							if (durakGame.getJudge().checkBeaten(cc.getCard(), takedCardCoordinate.getCard())) {
								// Placed at the defence offset over the target with a zero-length
								// animation.
								List<Integer> defenceCardOffset = coordsBox.getDefenceCardOffset(cc.getX(), cc.getY());
								takedCardCoordinate.setX(defenceCardOffset.get(0));
								takedCardCoordinate.setY(defenceCardOffset.get(1));
								durakGame.beat(
									new AnimatedCard(takedCardCoordinate, takedCardCoordinate.getX(), takedCardCoordinate.getY(), 0L, false),
									cc,
									durakGame.getPlayersWheel().getGamer()
								);
								// Under "any_defence", the gamer is recorded as the one who
								// actually defended.
								if (durakGame.getRule("any_defence")) durakGame.setTrueDefender(durakGame.getPlayersWheel().getGamer());
								durakGame.getTable().checkSigning();
							}
							else {
								durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
								// A failed beat with a second-try card ends in retreat instead of
								// returning the card.
								if (secondTryTake) {
									gamerRetreat(); secondTryTake = false;
								}
								else takedCardCoordinate.restoreCoords(); // vernut'
							}
						}
						else takedCardCoordinate.restoreCoords();
					}
					else {
						// Outside a game and outside the first-attacker calculation, drops on
						// empty table space are rejected and the grab is released.
						if (!durakGame.isGame() && !durakGame.isCalculateFirstAttacking()) {
							durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
							takedCardCoordinate.restoreCoords();
							takedCardCoordinate = null;
							return;
						}
						if (durakGame.getPlayersWheel().getGamer().isDefending()) {
							if (secondTryTake) {
								gamerRetreat(); secondTryTake = false;
								return;
							}
							// Transfer needs a "transfer" or "part_transfer" rule, a table that
							// allows it, a card of the transfer bulk, and no stop on transfers.
							if ((durakGame.getRule("transfer") || durakGame.getRule("part_transfer")) && durakGame.getPlayersWheel().getGamer().isDefending() && durakGame.getTable().isTransferAllowed() && takedCardCoordinate.getCard().getBulk().equals(durakGame.getTable().getTransferBulk()) && !durakGame.isStopTransfer()) {
								// With "beat_transfer", the table is cleared first unless this
								// transfer is a travel (see below).
								if (durakGame.getRule("beat_transfer") && (!durakGame.getRule("transfer_travel") || !takedCardCoordinate.getCard().getSuit().equals(durakGame.getTable().getRuffCard(durakGame.getPlayersWheel().getGamer()).getSuit()) || durakGame.getPlayersWheel().playerAlreadyTravels(durakGame.getPlayersWheel().getGamer())))
									durakGame.beautifulClearTable(false);
								durakGame.getDurakStatistics().incrementCardsTransfered();
								durakGame.getDurakStatistics().incrementCardsThrowed();
								durakGame.transfer(takedCardCoordinate.getCard());
								// Travel: under "transfer_travel", a ruff-suit card from a gamer
								// who has not travelled yet animates back to the hand centre, and
								// the hand is reordered after the same delay. Otherwise the card
								// is played through attack.
								if (durakGame.getRule("transfer_travel") && takedCardCoordinate.getCard().getSuit().equals(durakGame.getTable().getRuffCard(durakGame.getPlayersWheel().getGamer()).getSuit()) && !durakGame.getPlayersWheel().playerAlreadyTravels(durakGame.getPlayersWheel().getGamer())) {
									durakGame.getAnimator().addToAnimatedCards(
										takedCardCoordinate,
										new CardCoordinate(takedCardCoordinate.getCard(), durakGame.getCoordsBox().width/2, durakGame.getCoordsBox().getUserHandLine()), 
										TimeConsts.DURAK_REORDER_HAND_ACTION, false
									);
									ReorderHandAction reorderHandAction = new ReorderHandAction(TimeConsts.DURAK_REORDER_HAND_ACTION);
									reorderHandAction.execute();
									durakGame.getPlayersWheel().playerTravel(durakGame.getPlayersWheel().getGamer());
								}
								else {
									durakGame.attack(
                                            new AnimatedCard(takedCardCoordinate, takedCardCoordinate.getX(), takedCardCoordinate.getY(), 0L, false),
                                            durakGame.getPlayersWheel().getGamer()
									);
								}
							}
							// poker
							if (durakGame.getTable().getCovered().size() == 0 && takedCards.size()==2 && durakGame.getRule("poker") && durakGame.isGame() && !durakGame.isAlreadyPoker()) {
								// Poker exchange: dropping the two selected cards on the deck
								// rectangle returns them to the deck and takes them out of the
								// hand. sendCardToHand then draws the replacements.
								if (durakGame.getCoordsBox().inInterval(event.getX(), coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(0) + coordsBox.getCardSizes().get(1)) && durakGame.getCoordsBox().inInterval(event.getY(), coordsBox.getDeckCoords().get(1), coordsBox.getDeckCoords().get(1) + coordsBox.getCardSizes().get(1))) {
									for (CardCoordinate tc: takedCards) {
										durakGame.getTable().getDeck().addCard(tc.getCard());
										durakGame.getPlayersWheel().getGamer().givesCard(tc.getCard());
									}
									durakGame.getTable().addCardsAndshakeWithoutRuffs(null);
									clearTakedCards();
									sendCardToHand();
									takedCardCoordinate = null;
									durakGame.getCoordsBox().reorderUserHand();
									return;
								}
							}
							// if in defence but not definitely defender and if attackers NOT stoped passing
							if (durakGame.getRule("american") && durakGame.getTable().getUncovered().size() == 0 && (durakGame.getRule("teeter") && durakGame.getPlayersWheel().isEverybodyReadyExceptDefending() || !durakGame.getRule("teeter")) && !durakGame.getTable().isFull()) {
								// The card must match a bulk already on the table. Pending
								// NextTurnAsyncTask actions are cancelled so the turn does not end
								// before this attack.
								if (durakGame.getTable().getCurrentBulks().contains(takedCardCoordinate.getCard().getBulk())) {
									for (Action act: durakGame.actions)
										if (act.getClass().equals(DurakGame.NextTurnAsyncTask.class))
											act.cancelTask();
									durakGame.attack(
										new AnimatedCard(takedCardCoordinate, takedCardCoordinate.getX(), takedCardCoordinate.getY(), 0L, false),
										durakGame.getPlayersWheel().getGamer()
									);
								}
								else {
									durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
									takedCardCoordinate.restoreCoords();
								}
							}
						}
						else if (durakGame.getPlayersWheel().getGamer().isAttacking() && durakGame.getTable().getZweis().size() == 0) {
							// A tap on a selected card deselects it instead of attacking.
							if (!takedCardsClick(event)) {
								if (takedCards.size() > 0) {
									// The first multi-card attack switches off its instruction
									// flag and silences the judge.
									if (takedCards.size()>1 && durakGame.getDbLink().getInstructionFlag("poly_attack_instruction_flag")) {
										durakGame.getDbLink().turnInstructionFlagOff("poly_attack_instruction_flag");
										durakGame.getPlayersWheel().getGamer().cancelJudgeSay();
										durakGame.judgeStopTalking();
									}
									// Each selected card attacks from its current position, then
									// the selection is emptied.
									for (CardCoordinate tc: takedCards) 
										durakGame.attack(
                                            new AnimatedCard(tc, tc.getX(), tc.getY(), 0L, false),
                                            durakGame.getPlayersWheel().getGamer()
										);
									clearTakedCards();
								}
								else {
									durakGame.attack(
                                            new AnimatedCard(takedCardCoordinate, takedCardCoordinate.getX(), takedCardCoordinate.getY(), 0L, false),
                                            durakGame.getPlayersWheel().getGamer()
									);
									if (armenianTake) armenianTake = false;	
								}
							}
							else takedCards.remove(clickOnTakedCards(event));
						}
						// not defence and not attack or table is reformation
						else if (
								(
										!durakGame.getPlayersWheel().getGamer().isAttacking()
										&& !durakGame.getPlayersWheel().getGamer().hasDefaultStatus()
								)
								|| durakGame.getTable().isFull()
						){
							// While the first attacker is being decided, showing a card of the
							// ruff suit ("double_ruff" checks the gamer's own ruff, "ruff" the
							// table ruff) whose bulk int does not exceed the judge's shown card
							// claims the first move. The card animates back to the hand and
							// startFromMe runs.
							if (
									!durakGame.compStopFirstAttackQuestioning
									&& durakGame.isCalculateFirstAttacking()
									&& takedCardCoordinate.getCard().getBulk().getInt() <= durakGame.getCardShowedByJudge().getBulk().getInt()
									&& ((
											durakGame.getRule("double_ruff") && takedCardCoordinate.getCard().getSuitString().equals(durakGame.getTable().getPlayersRuffs().get(durakGame.getPlayersWheel().getGamer()).getSuitString())
											)
											|| (
													durakGame.getRule("ruff") && takedCardCoordinate.getCard().getSuitString().equals(durakGame.getTable().getRuffCard(durakGame.getPlayersWheel().getGamer()).getSuitString()
											)
									)
							)) {
								durakGame.compStopFirstAttackQuestioning();
								durakGame.getAnimator().addToAnimatedCards(
									takedCardCoordinate,
									new CardCoordinate(takedCardCoordinate.getCard(), durakGame.getCoordsBox().width/2, durakGame.getCoordsBox().getUserHandLine()), 
									TimeConsts.DURAK_REORDER_HAND_ACTION, false
								);
								ReorderHandAction reorderHandAction = new ReorderHandAction(TimeConsts.DURAK_REORDER_HAND_ACTION);
								reorderHandAction.execute();
								durakGame.startFromMe(durakGame.getPlayersWheel().getGamer());
							}
							else {
								durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
								takedCardCoordinate.restoreCoords();
							}
						}
						// teeter: add a card of a bulk already on the table
						else if(durakGame.getRule("teeter") && !durakGame.isStopTeeter() && durakGame.getTable().getCurrentBulks().contains(takedCardCoordinate.getCard().getBulk()) && (!durakGame.getRule("teeter_order") || (durakGame.getRule("teeter_order") && durakGame.getPlayersWheel().getTeeter().equals(durakGame.getPlayersWheel().getGamer()))) && durakGame.getPlayersWheel().getDefending().getCardsNumber() > durakGame.getTable().getZweis().size()){
							durakGame.getDurakStatistics().incrementCardsTeetered();
							durakGame.attack(
                                    new AnimatedCard(takedCardCoordinate, takedCardCoordinate.getX(), takedCardCoordinate.getY(), 0L, false),
                                    durakGame.getPlayersWheel().getGamer()
							);
						}
						else {
							durakGame.soundPleer.play(SoundPleer.SoundEnum.ALERT);
							takedCardCoordinate.restoreCoords(); // vernut'
						}
					}
				}
			}
			// pairs
			else if (
				Math.abs(event.getX() - takeCardFromHandX) < 10
				&&
				Math.abs(event.getY() - takeCardFromHandY) < 10
			){
				// A tap (within 10 px of the down) changes the selection instead of playing.
				if (durakGame.getPlayersWheel().getGamer().isAttacking() && durakGame.getTable().getZweis().size()==0) {
					if (takedCards.size() > 0) {
						// With no grouping rule: tapping a selected card removes it. A card of the
						// first selected card's bulk is added and the selection is sorted by X. A
						// different bulk replaces a single selection and is otherwise ignored.
						if (!durakGame.getRule("pairs") && !durakGame.getRule("triple")) {
							if (takedCards.contains(takedCardCoordinate))
								takedCards.remove(takedCardCoordinate);
							else if (takedCardCoordinate != null && takedCards != null && takedCardCoordinate.getCard().getBulk().equals(takedCards.get(0).getCard().getBulk())) {
								addToTakedCards(takedCardCoordinate);
								reorderTakedCards();
							}
							else if (takedCards.size() == 1) {
								clearTakedCards();
								addToTakedCards(takedCardCoordinate);
							}
						}
						else {
							// Per-bulk counts of the current selection.
							HashMap<Bulk, Integer> bulksHash = new HashMap<Bulk,Integer>();
							for (CardCoordinate cc: takedCards) {
								Bulk bulk = cc.getCard().getBulk();
								if (bulksHash.containsKey(bulk)) bulksHash.put(bulk, bulksHash.get(bulk)+1);
								else bulksHash.put(bulk, 1);
							}
							if (durakGame.getRule("pairs")) {
								if (takedCards.contains(takedCardCoordinate)) {
									// Removing one card of a pair while a single is present also
									// removes its partner, so the selection does not end up with
									// two singles.
									if (bulksHash.get(takedCardCoordinate.getCard().getBulk()) == 2 && bulksHash.containsValue(1)) { // may break pair
										takedCards.remove(takedCardCoordinate);
										for (CardCoordinate cc: takedCards) { // remove the second pair card
											if (cc.getCard().getBulk().equals(takedCardCoordinate.getCard().getBulk())) {
												takedCards.remove(cc);
												break;
											}			
										}
									}
									else takedCards.remove(takedCardCoordinate);
								}
								else if (takedCards.size() < 5) {
									if (bulksHash.containsKey(takedCardCoordinate.getCard().getBulk())) {
										// Matching a single completes a pair. Matching a pair is
										// allowed only when no single is present, which makes
										// three of that bulk.
										if (
											bulksHash.get(takedCardCoordinate.getCard().getBulk()) == 1
											|| (bulksHash.get(takedCardCoordinate.getCard().getBulk()) == 2 && !hasOneSingle(takedCards))
										) {
											addToTakedCards(takedCardCoordinate);
											reorderTakedCards();
										}
									}
									else if ((bulksHash.values().contains(2) && !bulksHash.values().contains(1)) || durakGame.getPlayersWheel().getGamer().hasPair(takedCardCoordinate.getCard().getBulk())) {
										addToTakedCards(takedCardCoordinate);
										reorderTakedCards();
									}
								}
							}
							else if (durakGame.getRule("triple")) {
								if (takedCards.contains(takedCardCoordinate)) {
									takedCards.remove(takedCardCoordinate);
									// Under "boring", deselecting a card also drops the cards it
									// was keeping selectable. With the judge, these are the cards
									// of a different bulk that sit later in the three-strongest
									// list. Otherwise they are the cards with a lower bulk int.
									if (durakGame.getRule("boring")) {
										if (durakGame.getRule("boring_judge")) {
											List<Card> threeStrongests = durakGame.detectThreeStrongestCards(durakGame.getPlayersWheel().getGamer());
											List<CardCoordinate> cardsForRemove = new ArrayList<CardCoordinate>();
											for (CardCoordinate cc: takedCards) {
												if (
													threeStrongests.indexOf(cc.getCard()) > threeStrongests.indexOf(takedCardCoordinate.getCard())
													&& cc.getCard().getBulk().getInt() != takedCardCoordinate.getCard().getBulk().getInt()
												) cardsForRemove.add(cc);
											}
											for (CardCoordinate cc: cardsForRemove)
												takedCards.remove(cc);
										}
										else {
											// i advances only when nothing is removed, because a
											// removal shifts the next card into index i.
											for (int i=0; i<takedCards.size();)
												if (takedCards.get(i).getCard().getBulk().getInt() < takedCardCoordinate.getCard().getBulk().getInt())
													takedCards.remove(takedCards.get(i));
												else i++;
										}
									}
								}
								else {
									// The selection is capped at three under "triple".
									if (takedCards.size() < 3)
										addToTakedCards(takedCardCoordinate);
								}
							}
						}
						
					}
					else addToTakedCards(takedCardCoordinate);
				}
				else if (durakGame.getPlayersWheel().getGamer().isDefending() && durakGame.getTable().getCovered().size() == 0 && durakGame.getRule("poker") && !durakGame.isAlreadyPoker() && durakGame.getTable().getDeck().getNumberOfCards(true) > 1) {
					if (takedCards.size() > 0) {
						if (takedCards.contains(takedCardCoordinate))
							takedCards.remove(takedCardCoordinate);
						else {
							if (takedCards.size() < 2)
								addToTakedCards(takedCardCoordinate);
						}
					}
					else addToTakedCards(takedCardCoordinate);
				}
			}
			else {
				// A drag released back in the hand area. An armenian-drawn card still attacks, a
				// second-try card triggers a retreat, and any other card returns to its place.
				if (armenianTake) {
					durakGame.attack(
                            new AnimatedCard(takedCardCoordinate, takedCardCoordinate.getX(), takedCardCoordinate.getY(), 0L, false),
                            durakGame.getPlayersWheel().getGamer()
					);
					armenianTake = false;
				}
				if (secondTryTake) {
					gamerRetreat(); secondTryTake = false;
					return;
				}
				takedCardCoordinate.restoreCoords();
				coordsBox.reorderUserHand();
			}
			// end card moving
			takedCardCoordinate = null;
			durakGame.getCoordsBox().reorderUserHand();
		}
		else if (tableTouched && durakGame.isGame()) {
			// Cleared first so that every return path below ends the table gesture.
			tableTouched = false;
			// A short tap on the axe sign bitmap (left edge, below mid-height minus half a card)
			// marks the gamer ready.
			if (
					durakGame.getDrawer().axe_sign_flag
					&& Math.abs(event.getX() - tableTouchX) < width/10
					&& Math.abs(event.getY() - tableTouchY) < height/10
					&& event.getY() > durakGame.getCoordsBox().height/2 - durakGame.getCoordsBox().getCardSizes().get(1)/2
					&& event.getY() < durakGame.getCoordsBox().height/2 - durakGame.getCoordsBox().getCardSizes().get(1)/2 + durakGame.getDrawer().axe_sign.getBitmap().getHeight()
					&& event.getX() < durakGame.getDrawer().axe_sign.getBitmap().getWidth()
			) {
				durakGame.readyToGo(durakGame.getPlayersWheel().getGamer());
				return;
			}
			else if (event.getY() > (tableTouchY + coordsBox.width/4) && Math.abs(tableTouchX-event.getX()) < coordsBox.width/5) {
				// Downward swipe: the defender takes the table, but only if cards have been played
				// on it.
				if (durakGame.getPlayersWheel().getGamer().isDefending() && durakGame.getTable().getZweis().size() > 0)
					gamerRetreat();
			}
			else if (tableTouchX-event.getX() > coordsBox.width/5 && 100*((tableTouchY-event.getY())/(coordsBox.getUserHandLine()-coordsBox.getOpponentsLine()))<20) {
				// Leftward swipe: the defender asks to end the turn, and any other role marks
				// itself ready.
				if (durakGame.getPlayersWheel().getGamer().isDefending())
					durakGame.endTurnRequest();
				else
					durakGame.readyToGo(durakGame.getPlayersWheel().getGamer());
			} 
			else if (event.getY() < coordsBox.getUserHandLine() && event.getY() > coordsBox.getOpponentsLine()) {
				// A tap on a table card opens it only if the down started on that same card. The
				// first hit ends the scan either way.
				for (int ntable_card=0; ntable_card < durakGame.getTable().getTimeVector().size(); ntable_card++) {
					CardCoordinate cc = durakGame.getTable().getTimeVector().get(ntable_card);
					if (durakGame.getCoordsBox().inInterval(event.getX(), cc.getX(), cc.getX()+durakGame.getCoordsBox().getCardSizes().get(0))
						&&
						durakGame.getCoordsBox().inInterval(event.getY(), cc.getY(), cc.getY()+durakGame.getCoordsBox().getCardSizes().get(1))
					) {
						if (tableCardTouched && cc.equals(cardOnTableTouched)) durakGame.getTable().viewCard(cc);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The selection never grows beyond the defender's card count. Example: against a defender
	 * holding 2 cards, a third card is ignored.
	 */
	public void addToTakedCards(CardCoordinate cc) {
		if (durakGame.getPlayersWheel().getDefending().getCardsNumber() > takedCards.size())
			takedCards.add(cc);
	}
	
	/**
	 * True only when the down was on a selected card and the up is within 10 px of it on both
	 * axes.
	 */
	public boolean takedCardsClick(MotionEvent event) {
		return takedCardsTouched && Math.abs(event.getX() - takeCardFromHandX) < 10 && Math.abs(event.getY() - takeCardFromHandY) < 10;
	}
	
	/**
	 * Releases the grab once the finger moves more than 10 px on either axis. Smaller jitter keeps
	 * the grab, so actionUp can still treat it as a tap.
	 */
	private void cancelCardsMove(MotionEvent event) {
		if (
				Math.abs(event.getX() - takeCardFromHandX) > 10
				|| Math.abs(event.getY() - takeCardFromHandY) > 10
		) {
			takedCardCoordinate = null;
		}
	}
	
	/**
	 * Lays the selected cards out one card width apart in list order, with the grabbed card under
	 * the finger, and shifts the whole row to keep it on screen. Example: width 1000, card 100,
	 * three cards, grabbed index 1, finger x 60: TOUCH_DOT 10 and MIN_COORD -90, so the cards land
	 * at 0, 100 and 200.
	 */
	private void moveCardsTandemOrCancel(MotionEvent event) {
		if (takedCards.contains(takedCardCoordinate)) { // нужно, чтобы можно было двигать несколько карт одновременно.
			for (CardCoordinate cc: takedCards) {
				int TOUCH_DOT = (Math.round(event.getX()) - coordsBox.getCardSizes().get(0)/2);
				int CARD_OFFSET = durakGame.getCoordsBox().getCardSizes().get(0)*(takedCards.indexOf(cc) - takedCards.indexOf(takedCardCoordinate));
				int MIN_COORD = TOUCH_DOT - durakGame.getCoordsBox().getCardSizes().get(0)*takedCards.indexOf(takedCardCoordinate);
				int MAX_COORD = TOUCH_DOT + durakGame.getCoordsBox().getCardSizes().get(0)*(takedCards.size()-takedCards.indexOf(takedCardCoordinate));
				int newX;
				if (MIN_COORD < 0) newX = TOUCH_DOT + CARD_OFFSET - MIN_COORD;
				else if (MAX_COORD > durakGame.getCoordsBox().width) newX = TOUCH_DOT + CARD_OFFSET - (MAX_COORD - durakGame.getCoordsBox().width);
				else newX = Math.round(durakGame.getCoordsBox().getCardSizes().get(0)*(takedCards.indexOf(cc) - takedCards.indexOf(takedCardCoordinate)) + TOUCH_DOT);
				cc.setX(newX);
				cc.setY(Math.round(event.getY()) - coordsBox.getCardSizes().get(1)*3/4);
			}
		}
		else cancelCardsMove(event);
	}
	
	/**
	 * Pops the top deck card, puts it on the table at the deck position and animates it to the
	 * hand's left edge. After the same delay, the task moves it into the hand. getOnePokerCard
	 * decides whether that task draws a second card.
	 */
	public void sendCardToHand() { // new card from deck
		List<Integer> toCoord = new ArrayList<Integer>();
		toCoord.add(0);
		toCoord.add(coordsBox.getUserHandLine());
		
		Card cardForHand = durakGame.getTable().getDeck().pop();
		CardCoordinate animatingCard = new CardCoordinate(cardForHand, coordsBox.getDeckCoords().get(0), coordsBox.getDeckCoords().get(1));
		durakGame.getTable().addCard(animatingCard);
		durakGame.getAnimator().addToAnimatedCards(
			new AnimatedCard(animatingCard, toCoord.get(0), toCoord.get(1), TimeConsts.DURAK_NEW_CARD_FROM_DECK_ACTION, true)
		);
		AnimateNewCardFromDeckOnPokerAsyncTask animateNewCardFromDeckOnPokerAsyncTask = new AnimateNewCardFromDeckOnPokerAsyncTask(TimeConsts.DURAK_NEW_CARD_FROM_DECK_ACTION, cardForHand, getOnePokerCard);
		animateNewCardFromDeckOnPokerAsyncTask.execute();
	}
	
	/**
	 * Waits off the UI thread for the animation time. onPostExecute, on the UI thread, puts the
	 * card in the hand; it then either marks the poker exchange done or sets getOnePokerCard and
	 * draws once more.
	 */
	public class AnimateNewCardFromDeckOnPokerAsyncTask extends AsyncTask<String, Integer, Long> {
 
		private int interval;
		private Card card;
		private boolean last;
		
		public AnimateNewCardFromDeckOnPokerAsyncTask(int _interval, Card _card, boolean _last) {
			interval = _interval;
			card = _card;
			last = _last;
		}
		
	    protected Long doInBackground(String... param) {
	        long totalSize = 0;
	    	// An interrupt ends the wait early; the card is still handed over.
	    	try {Thread.sleep(interval);}
	        catch(InterruptedException ie){}
	        return totalSize;
	    }
	    
	    protected void onPostExecute(Long result) {
	    	durakGame.getPlayersWheel().getGamer().takesCard(card);
	    	coordsBox.reorderUserHand();
	    	if (last) durakGame.alreadyPoker();
	    	else {
	    		getOnePokerCard = true;
		    	sendCardToHand();
	    	}
	    }
	    
	}
	
	/**
	 * Delayed action that hides the ruff display shown by tapping the deck. copyForDelayedExecute
	 * returns a new instance with the same interval.
	 */
	public class DisableShowRuffsAsyncTask extends Action {
		
		public DisableShowRuffsAsyncTask(int _interval) {
			super(_interval);
		}
		
		@Override
		public DisableShowRuffsAsyncTask copyForDelayedExecute() {
			return new DisableShowRuffsAsyncTask(interval);
		}

		@Override
		public void actionAction() {
			durakGame.getDrawer().disableShowRuffs();
		}
	    
	}
	
	/**
	 * Re-lays out the hand after a card's return animation of the same duration.
	 */
	public class ReorderHandAction extends Action {
		
		public ReorderHandAction(int _interval) {
			super(_interval);
		}
	    
	    public void actionAction() {
	    	coordsBox.reorderUserHand();
	    }
	    
		@Override
		public ReorderHandAction copyForDelayedExecute() {
			return new ReorderHandAction(interval);
		}

	}
	
	/**
	 * Does nothing while no uncovered card is on the table. Otherwise the gamer retreats with
	 * every card in the table's time vector, and the hand is re-laid out.
	 */
	private void gamerRetreat() {
		if (durakGame.getTable().getUncovered().size() > 0) {
			durakGame.getPlayersWheel().getGamer().retreat(durakGame.getTable().getTimeVector());
			durakGame.getCoordsBox().reorderUserHand();
		}
	}
	
	/**
	 * The grabbed card becomes the drag target, and the move counter restarts from zero.
	 */
	public void takeCard(CardCoordinate cc) {
		takedCardCoordinate = cc;
		old_x = cc.getX();
		old_y = cc.getY();
		touch_move_count = 0;
		coordsBox.reorderOrderedCardsCoords(takedCardCoordinate);
	}
	
	/**
	 * The drawn card's resting position is set to the hand's left edge, just below the hand line,
	 * and the card becomes the grabbed card.
	 */
	public void takeNewCard() {
		CardCoordinate cc = durakGame.takeNewCard(durakGame.getPlayersWheel().getGamer());
		int deckXCoord = durakGame.getCoordsBox().getDeckCoords().get(0);
		int deckYCoord = durakGame.getCoordsBox().getDeckCoords().get(1);
		cc.setClassicX(0);
		cc.setClassicY(durakGame.getCoordsBox().getUserHandLine()+durakGame.getCoordsBox().SMALL_INDENT);
		takedCardCoordinate = cc;
	}
	
	/**
	 * Bubble sort by X so that list order matches left-to-right order, which
	 * moveCardsTandemOrCancel relies on for spacing. Example: X values 300, 100, 200 become 100,
	 * 200, 300.
	 */
	public void reorderTakedCards() {
		if (takedCards.size()>1) {
			boolean fl = true;
			while (fl) {
				fl = false;
				for (int i=0;i<takedCards.size()-1;i++)
					if (takedCards.get(i).getX() > takedCards.get(i+1).getX()) {
						CardCoordinate dump = takedCards.get(i);
						takedCards.set(i, takedCards.get(i+1));
						takedCards.set(i+1, dump);
						fl = true;
					}
			}
		}
	}
	
	/**
	 * A new list is created and handed to the Drawer so that both hold the same instance.
	 * Replacing takedCards any other way would leave the Drawer drawing an old list.
	 */
	public void clearTakedCards() {
		takedCards = new ArrayList<CardCoordinate>();
		durakGame.getDrawer().setTakedCards(takedCards);
	}

	/**
	 * Delayed action that calls kill_me on the activity at most once per controller, guarded by
	 * alreadyKilled.
	 */
	public class GoodbyeAsyncTask extends Action {

		public GoodbyeAsyncTask(int _interval) {
			super(_interval);
		}
		
		@Override
		public GoodbyeAsyncTask copyForDelayedExecute() {
			return new GoodbyeAsyncTask(interval);
		}

		@Override
		public void actionAction() {
	    	if (!alreadyKilled) {
	    		alreadyKilled = true;
		    	((DurakGameActivity)durakGame.getContext()).kill_me();
	    	}
		}
	    
	}
	
}
