/*
 * Handles touches and the back key for the King card game by reading and setting flags on the King
 * object and its drawer. A down event goes first to the instruction or curtain dialog, then to the
 * game dialog. Otherwise it marks an end-screen button as pressed and lifts a legal hand card into
 * takedCard. A move drags takedCard. An up event either returns the card to the hand or plays it,
 * and on the score table it acts on the end buttons or advances to the next stage.
 */
package com.zalrarex.android.cards_house.king;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class InputKingController extends AInputController {

	public King king;

	public int takeCardFromHandX;
	public int takeCardFromHandY;

	public Coords position;
	public Coords fixedPosition;

	/**
	 * Once set by a score-table tap, later taps skip the stage-advance branch unless something
	 * clears the flag.
	 */
	public boolean alreadyTapped;

	public boolean dontMove = false;
	public boolean dontUp = false;

	public InputKingController(AGame main, int screenWidth, int screenHeight) {
		super(main, screenWidth, screenHeight);
		// The game passed in must be a King, because it is cast here once and used through this
		// field.
		king = (King) main;
		alreadyTapped = false;
	}

	@Override
	protected void actionDown(MotionEvent event) {
		if (king.getDrawer().showInstruction || king.getDrawer().showDarkCurtain) {
            king.getDrawer().dialogLongTextSubDrawer.tapDownOnScreen(event);
        } else {
            if (king.getDrawer().drawGameDialog) {
                king.getDrawer().kingGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.DOWN);
            } else {
                // The end-screen buttons sit in a band whose height equals the card size's X value
                // plus the margin, ending margin pixels above the bottom. The red button spans
                // width/15 to 5/15 and the green one 7/15 to 14/15; at width 450 that is 30 to 150
                // and 210 to 420. A down event only sets pressed flags, and actionUp performs the
                // action.
                if (king.getDrawer().theEnd
                        && event.getY() > king.getDrawer().height
                        - king.getDrawer().cardSubDrawer.getCardSizes().getX()
                        - king.getCoordsBox().margin && event.getY() < king.getDrawer().height - king.getCoordsBox().margin) {
                    if (event.getX() > king.getDrawer().width / 15 && event.getX() < king.getDrawer().width * 5 / 15) {
                        king.getDrawer().tapOnRedButton = true;
                    } else if (event.getX() > king.getDrawer().width * 7 / 15 && event.getX() < king.getDrawer().width
                            * 14 / 15) {
                        king.getDrawer().tapOnGreenButton = true;
                    }
                }
                // Cards can only be picked on the gamer's turn, at or below the hand line, so only
                // x is tested per card.
                if (king.gamersTurn && event.getY() >= king.getCoordsBox().getUserHandLine()) {

                    // gamerHasKing means the hand holds the king of hearts. gamerHasOtherSuits
                    // means it holds any non-heart card.
                    boolean gamerHasKing = false;
                    boolean gamerHasOtherSuits = false;
                    for (int i = king.getCoordsBox().getOrderedCards().size() - 1; i >= 0; i--) {
                        if (king.getCoordsBox().getOrderedCards().get(i).getBulk().getBulkEnum()
                                .equals(Bulk.BulkEnum.KING)
                                && king.getCoordsBox().getOrderedCards().get(i).getSuit().getSuitEnum()
                                .equals(Suit.SuitEnum.HEARTS)) {
                            gamerHasKing = true;
                        }
                        if (!king.getCoordsBox().getOrderedCards().get(i).getSuit().getSuitEnum()
                                .equals(Suit.SuitEnum.HEARTS)) {
                            gamerHasOtherSuits = true;
                        }
                    }

                    // Leading on an empty table is allowed when the stage is neither KING nor
                    // HEARTS, the card is not a heart, or the hand is all hearts. Following
                    // requires the lead suit. With no card of that suit, any card is allowed,
                    // except that in the KING stage a holder of the king of hearts may only play
                    // that card. Cards later in the order are tested first, so the later of two
                    // overlapping cards wins.
                    for (int i = king.getCoordsBox().getOrderedCards().size() - 1; i >= 0; i--) {
                        // the card may be played under the current stage and table rules
                        if (king.tableCards.size() == 0
                                && (!(king.stageEnum.equals(King.KingStageEnum.KING) || king.stageEnum
                                .equals(King.KingStageEnum.HEARTS))
                                || !king.getCoordsBox().orderedCards.get(i).getSuit().getSuitEnum()
                                .equals(Suit.SuitEnum.HEARTS) || !gamerHasOtherSuits)
                                || (king.tableCards.size() > 0
                                && (king.getCoordsBox().getOrderedCards().get(i).getSuit().getSuitEnum()
                                .equals(king.tableCards.get(0).getSuit().getSuitEnum()) || (king
                                .getKingPlayersWheel().getGamer()
                                .hasNoCardsWithThisSuit(king.tableCards.get(0)
                                        .getSuit().getSuitEnum()) && (!king.stageEnum
                                .equals(King.KingStageEnum.KING) || !gamerHasKing || king.getCoordsBox().orderedCards
                                .get(i).getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS)
                                && king.getCoordsBox().orderedCards.get(i).getBulk()
                                .getBulkEnum().equals(Bulk.BulkEnum.KING)))))) {
                            // The hit range runs from the card's left x to that x plus the card
                            // width, which is getCardSizes().get(0).
                            boolean inXInterval = king.getCoordsBox().inInterval(
                                    event.getX(),
                                    Math.round(king.getCoordsBox()
                                            .getOrderedCardCoords()
                                            .get(king.getCoordsBox().getOrderedCards().get(i))
                                            .getX()),
                                    Math.round(king.getCoordsBox()
                                            .getOrderedCardCoords()
                                            .get(king.getCoordsBox().getOrderedCards().get(i))
                                            .getX()
                                            + king.getCoordsBox().cardSubDrawer.getCardSizes().get(0)));
                            if (inXInterval) {
                                king.takedCard = king.getCoordsBox().orderedCards.get(i);
                                changeCardCoords(event, king.takedCard);
                                // Returning here means at most one card is lifted per touch.
                                return;
                            }
                        } else {
                            boolean inXInterval = king.getCoordsBox().inInterval(
                                    event.getX(),
                                    Math.round(king.getCoordsBox()
                                            .getOrderedCardCoords()
                                            .get(king.getCoordsBox().getOrderedCards().get(i))
                                            .getX()),
                                    Math.round(king.getCoordsBox()
                                            .getOrderedCardCoords()
                                            .get(king.getCoordsBox().getOrderedCards().get(i))
                                            .getX()
                                            + king.getCoordsBox().cardSubDrawer.getCardSizes().get(0)));
                            if (inXInterval) {
                                // An illegal card under the finger is only marked as touched. The
                                // loop goes on, so an earlier card in the list can still be lifted
                                // or overwrite touchedCard.
                                king.touchedCard = king.getCoordsBox().orderedCards.get(i);
                            }
                        }
                    }
                }
            }
        }

	}

	/**
	 * Centres the card on the touch point. A touch at (300, 700) with an 80x120 card gives (260,
	 * 640).
	 */
	public void changeCardCoords(MotionEvent event, Card card) {
		king.getCoordsBox().getOrderedCardCoords()
				.put(card,
						new Coords(
								Math.round(event.getX()
										- king.getCoordsBox().cardSubDrawer.getCardSizes()
												.getX() / 2),
								Math.round(event.getY()
										- king.getCoordsBox().cardSubDrawer.getCardSizes()
												.getY() / 2)));
	}

	@Override
	protected void actionMove(MotionEvent event) {
		// While the game dialog is shown, moves go to it instead of dragging.
		if (king.getDrawer().drawGameDialog) {
            king.getDrawer().kingGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.MOVE);
        } else {
            if (king.takedCard != null) {
                changeCardCoords(event, king.takedCard);
            }
        }

	}

	@Override
	protected synchronized void actionUp(MotionEvent event) {
		// This uses the same routing as actionDown, but the dialog gets tapOnScreen instead of
		// tapDownOnScreen.
		if (king.getDrawer().showInstruction || king.getDrawer().showDarkCurtain) {
            king.getDrawer().dialogLongTextSubDrawer.tapOnScreen(event);
        } else {
            if (king.getDrawer().drawGameDialog) {
                king.getDrawer().kingGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.UP);
            } else {
                if (king.touchedCard != null) {
                    king.touchedCard = null;
                }
                // Pressed-button flags are cleared on every release on the table, whether or not a
                // button action follows.
                king.getDrawer().tapOnRedButton = false;
                king.getDrawer().tapOnGreenButton = false;
                if (king.takedCard != null) {
                    // Dropping below the hand line puts the card back by reordering the hand
                    // positions. Dropping above it plays the card for the gamer and ends the turn.
                    if (event.getY() > king.getCoordsBox().getUserHandLine()) {
                        king.getCoordsBox().reorderOrderedCardCoords();
                    } else {
                        king.cancelComeOn();
                        king.addCard(king.takedCard, king.getKingPlayersWheel().getGamer());
                        king.gamersTurn = false;
                    }
                    king.takedCard = null;
                }
                // Score-table taps count only while showScoreTable is set and its K value is 2.
                if (king.getDrawer().showScoreTable && king.getDrawer().getShowScoreTableK() == 2) {
                    // When the game has ended and the end animation K is 1, taps are tested
                    // against the same button band as in actionDown.
                    if (king.getDrawer().theEnd && king.getDrawer().getTheEndAnimationK() == 1) {
                        if (event.getY() > king.getDrawer().height
                                - king.getDrawer().cardSubDrawer.getCardSizes().getX() - king.getCoordsBox().margin
                                && event.getY() < king.getDrawer().height - king.getCoordsBox().margin) {
                            if (event.getX() > king.getDrawer().width / 15 && event.getX() < king.getDrawer().width * 5 / 15) {
                                king.soundPleer.play(SoundPleer.SoundEnum.ENOUGH);
                                // The red button exits: it sets the exit flag and then starts the
                                // fade.
                                king.resetLoader.turnExitFlagOn();
                                king.resetLoader.startDarking();
                            } else if (event.getX() > king.getDrawer().width * 7 / 15 && event.getX() < king.getDrawer().width
                                    * 14 / 15) {
                                // While the reset loader is already fading, further green taps do
                                // nothing.
                                if (!king.resetLoader.darking) {
                                    if (king.hasGameLifes()) {
                                        // With lives left, the CHOOSE_GAME sound plays when no
                                        // games remain before the lottery, otherwise ANOTHER, and
                                        // then a reset starts. Without lives, the lives are
                                        // checked and the fade leads to the shop.
                                        if (king.getGamesBeforeLottery() == 0) {
                                            king.soundPleer.play(SoundPleer.SoundEnum.CHOOSE_GAME);
                                        } else {
                                            king.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
                                        }
                                        king.resetLoader.turnResetFlagOn();
                                        king.resetLoader.startDarking();
                                    } else {
                                        king.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
                                        king.checkHasLifes();
                                        king.resetLoader.turnShopFlagOn();
                                        king.resetLoader.startDarking();
                                    }
                                }
                            }
                        }
                    } else if (!alreadyTapped) {
                        // The first tap on the score table advances the game. A positive sign in
                        // the ALL stage starts the next stage at once. Any other case plays the
                        // change sound, starts the table outro and defers the stage start to
                        // StartNextStageAction.
                        alreadyTapped = true;
                        if (king.signEnum.equals(King.KingSignEnum.POSITIVE)
                                && king.stageEnum.equals(King.KingStageEnum.ALL)) {
                            king.startNextStage();
                        } else {
                            king.soundPleer.play(SoundPleer.SoundEnum.CHANGE);
                            king.getDrawer().startScoreTableOutro();
                            StartNextStageAction startNextStageAction = new StartNextStageAction(
                                    TimeConsts.KING_NEXT_STAGE_ACTION);
                            startNextStageAction.execute();
                        }
                    }
                }
            }
        }

	}

	@Override
	public void onBackKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the instruction or curtain if shown. The random arrow starts only
		// after the first, start-of-game instruction, and that flag is then cleared so it happens
		// once. Otherwise the back key closes the exit-confirm dialog, or else toggles the game
		// dialog.
		if (king.getDrawer().showDarkCurtain || king.getDrawer().showInstruction) {
            king.getDrawer().showDarkCurtain = false;
            king.getDrawer().showInstruction = false;
            if (king.getDrawer().thisIsStartInstruction) {
                king.getDrawer().startDrawRandomArrow();
                king.getDrawer().thisIsStartInstruction = false;
            }
        } else {
            if (king.getDrawer().kingGameDialog.showExitConfirmDialog) {
                king.getDrawer().kingGameDialog.showExitConfirmDialog = false;
            } else {
                king.getDrawer().drawGameDialog = !king.getDrawer().drawGameDialog;
            }
        }

	}

	/**
	 * Inner action that uses the enclosing controller's king. It clears the score-table flags
	 * before starting the next stage, and its copy keeps the same interval.
	 */
	public class StartNextStageAction extends Action {

		public StartNextStageAction(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			king.getDrawer().resetScoreTableFlags();
			king.startNextStage();
		}

		@Override
		public Action copyForDelayedExecute() {
			return new StartNextStageAction(interval);
		}

	}
}
