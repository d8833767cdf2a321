/*
 * Turns touch and back-key input into moves in the chests card game. Open instruction, curtain or
 * game-dialog overlays take each event first. Otherwise actionDown stores the touch point and may
 * take a card from the deck, actionMove drags that card or scrolls the hand, and actionUp uses
 * checkClick against the stored point to tell a tap from a drag. A tap picks an attack choice,
 * presses OK or hits an end-of-game button. A released drag either leaves the card on the table or
 * returns it and moves the turn on. Choices live in public fields that other code reads through
 * elementsChoosed and the set getters.
 */
package com.zalrarex.android.cards_house.chests;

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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Touch and back-key handler for a Chests game; all game state it touches is reached through the
 * chests field.
 */
public class InputChestsController extends AInputController {

    /**
     * The same object as the AGame passed to the constructor, kept with its concrete type.
     */
    public Chests chests;

    public InputChestsController(AGame aGame, int width, int height) {
        super(aGame, width, height);
        // The cast needs aGame to be a Chests; any other AGame throws ClassCastException here.
        chests = (Chests) aGame;
    }

    @Override
    protected void actionDown(MotionEvent event) {
        // An open instruction or curtain takes the press, and nothing else on the screen reacts to
        // it.
        if(chests.getDrawer().showInstruction || chests.getDrawer().showDarkCurtain) {
            chests.getDrawer().dialogLongTextSubDrawer.tapDownOnScreen(event);
        } else {
            if (chests.getDrawer().drawGameDialog) {
                chests.getDrawer().chestsGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.DOWN);
            } else {
                // OK is only highlighted when the current attack state has a choice made and the
                // press is inside the OK box; actionUp clears the highlight.
                if (elementsChoosed() && chests.getCoordsBox().isOkByCoords(event)) {
                    chests.soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                    chests.getDrawer().tapOnOk = true;
                }
                if (chests.getDrawer().theEnd) {
                    // End buttons sit in a strip from height minus card width minus 5 up to height
                    // minus 5, e.g. height 1000 and card width 100 give y between 895 and 995.
                    if (event.getY() > chests.getDrawer().height - chests.getDrawer().cardSubDrawer.getCardSizes().getX() - 5 && event.getY() < chests.getDrawer().height - 5) {
                        // Red spans width/15 to 5·width/15 and green spans 7/15 to 14/15; at width
                        // 1500 that is x 100–500 and x 700–1400, and taps in the gap set neither
                        // flag.
                        if (event.getX() > chests.getDrawer().width / 15 && event.getX() < (chests.getDrawer().width * 5) / 15) {
                            chests.getDrawer().tapOnRedButton = true;

                        } else if (event.getX() > (chests.getDrawer().width * 7) / 15 && event.getX() < (chests.getDrawer().width * 14) / 15) {
                            chests.getDrawer().tapOnGreenButton = true;
                        }
                    }
                }
                // Saved so checkClick in actionUp can measure how far the finger moved.
                downCoords = new Coords(Math.round(event.getX()), Math.round(event.getY()));

                // A card already left on the table (cardIsLoosed) stays in takedCard; otherwise
                // any earlier drag is forgotten.
                if (!cardIsLoosed) {
                    takedCard = null;
                }
                //click on modern
                if (event.getX() > chests.getCoordsBox().getModernDeckCoords().get(0) &&
                        event.getY() > chests.getCoordsBox().getModernDeckCoords().get(1) &&
                        event.getY() < chests.getCoordsBox().getDeckCoords().get(1) + chests.getDrawer().cardSubDrawer.cardSizes.getY() && chests.getDrawer().isDeckBeats()) {
                    // Reached only for a press right of and below the modern deck corner, above
                    // the bottom of the deck's card area, while the deck is beating; pending
                    // prompts are cancelled before the draw.
                    chests.cancelComeOn();
                    takeCardFromDeck();
                }
            }
        }
    }

    /**
     * Pops the top deck card, gives it to the human player and starts dragging it from beside the
     * modern deck.
     */
    public void takeCardFromDeck() {
        Card card = chests.deck.pop();
        chests.getChestsPlayersWheel().getGamer().takesCard(card);
        chests.getCoordsBox().orderedCards.add(card);
        // Start point is two thirds of a card up and left of the modern deck corner, e.g. corner
        // (600,300) and card 90×120 give (540,220).
        chests.getCoordsBox().orderedCardCoords.put(card, new Coords(chests.getCoordsBox().getModernDeckCoords().get(0) - chests.getDrawer().getCardSubDrawer().getCardSizes().getX() * 2 / 3, chests.getCoordsBox().getModernDeckCoords().get(1) - chests.getDrawer().getCardSubDrawer().getCardSizes().getY() * 2 / 3));
        // actionDown only draws while isDeckBeats() holds, so the beat is switched off after each
        // draw.
        chests.getDrawer().turnDeckBeatOff();
        // actionMove now moves this card with the finger.
        takedCard = card;
    }

    @Override
    protected void actionMove(MotionEvent event) {

        if (chests.getDrawer().drawGameDialog) {
            chests.getDrawer().chestsGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.MOVE);
        } else {
            if(takedCard != null) {
                // The card's coordinates become the raw touch point, so the card follows the
                // finger.
                chests.getCoordsBox().orderedCardCoords.put(takedCard, new Coords(Math.round(event.getX()), Math.round(event.getY())));
            }
            // With card signs hidden, moving inside a band half a card width above the hand line
            // scrolls the hand to the finger's x.
            if(chests.getCoordsBox().cantSeeCardSigns()) {
                if (event.getY() > chests.getCoordsBox().getUserHandLine() - chests.getCoordsBox().cardSubDrawer.getCardSizes().get(0) / 2 && event.getY() < chests.getCoordsBox().getUserHandLine()) {
                    chests.getCoordsBox().setxCardViewer(chests.getCoordsBox().tranformateStatusbarCoordToXCardView(Math.round(event.getX())));
                    chests.getCoordsBox().reorderUserHand();
                }
            }
        }
    }

    @Override
    protected void actionUp(MotionEvent event) {
        if(chests.getDrawer().showInstruction || chests.getDrawer().showDarkCurtain) {
            chests.getDrawer().dialogLongTextSubDrawer.tapOnScreen(event);
        } else {
            // The button and OK flags are cleared on every release, so their pressed look lasts
            // only while the finger is down.
            chests.getDrawer().tapOnGreenButton = false;
            chests.getDrawer().tapOnRedButton = false;
            chests.getDrawer().tapOnOk = false;

            if (chests.getDrawer().drawGameDialog) {
                chests.getDrawer().chestsGameDialog.tapOnScreen(event, GameDialogSubDrawer.TapEnum.UP);
            } else {
                if (chests.getDrawer().theEnd) {
                    // Same strip and x ranges as in actionDown, so a release acts only on the
                    // button that could be highlighted.
                    if (event.getY() > chests.getDrawer().height - chests.getDrawer().cardSubDrawer.getCardSizes().getX() - 5 && event.getY() < chests.getDrawer().height - 5) {
                        if (event.getX() > chests.getDrawer().width / 15 && event.getX() < (chests.getDrawer().width * 5) / 15) {
                            // Red button: each opponent says goodbye and the exit loads after a
                            // delay.
                            chests.cancelComeOn();
                            for (ChestsPlayer chestsPlayer: chests.getChestsPlayersWheel().getOpponents()) {
                                ((ChestsComp)chestsPlayer).sayByEnum(ChestsComp.SayActionEnum.GOODBYE);
                            }
                            chests.soundPleer.play(SoundPleer.SoundEnum.ENOUGH);
                            LoadExitAction loadExitAction = new LoadExitAction(TimeConsts.CHESTS_LOAD_EXIT_ACTION);
                            loadExitAction.execute();
                        } else if (event.getX() > (chests.getDrawer().width * 7) / 15 && event.getX() < (chests.getDrawer().width * 14) / 15) {
                            // The green button is ignored while the screen is already darkening
                            // for the next activity.
                            if(!chests.getDrawer().darkingBeforeNextActivity) {
                                if(chests.hasGameLifes()) {
                                    chests.cancelComeOn();
                                    // With lives left a new game starts; the sound is CHOOSE_GAME
                                    // when getGamesBeforeLottery() is 0, else ANOTHER. Without
                                    // lives the shop opens.
                                    if (chests.getGamesBeforeLottery() == 0) {
                                        chests.soundPleer.play(SoundPleer.SoundEnum.CHOOSE_GAME);
                                    } else {
                                        chests.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
                                    }

                                    chests.reset();
                                } else {
                                    chests.cancelComeOn();
                                    chests.soundPleer.play(SoundPleer.SoundEnum.ANOTHER);
                                    chests.checkHasLifes();
                                    chests.startShop();
                                }
                            }
                        }
                    }
                }

                // Attack choices are made only by a tap that stayed in place, so a drag that ends
                // over a cell picks nothing.
                if (checkClick(event)) {
                    if (chests.getChestsPlayersWheel().getGamer().isAttacking()) {
                        // Under the random-direction rule, a tap above the opponents line makes
                        // the tapped opponent defend.
                        if (event.getY() < chests.getCoordsBox().getOpponentsLine()) {
                            ChestsPlayer opponent = chests.getCoordsBox().getPlayerByCoords(Math.round(event.getX()));
                            if (chests.getChestsRules().isRandomDirection()) {
                                chests.soundPleer.play(SoundPleer.SoundEnum.CHANGE);
                                chests.getChestsPlayersWheel().setDefending(opponent);
                            }
                        }
                        // OK commits the choice only if one is made for the current attack state.
                        if (elementsChoosed() && chests.getCoordsBox().isOkByCoords(event)) {
                            chests.cancelComeOn();
                            chests.pressOk();
                        }
                        // Exactly one attack state decides which choice the tap feeds; above the
                        // opponents line in bulk state it picks a defender instead.
                        if (chests.isBulksAttackingState()) {
                            if (chests.getChestsRules().isRandomDirection() && event.getY() < chests.getCoordsBox().getOpponentsLine()) {
                                chests.getChestsPlayersWheel().setDefending(chests.getCoordsBox().getOpponentByCoords(event));
                            } else {
                                selectBulk(chests.getCoordsBox().getBulkByCoords(event));
                            }
                        } else if (chests.isQuantityAttackingState()) {
                            selectQuanAttacking(chests.getCoordsBox().getCellByCoords(event));
                        } else if (chests.isColoursAttackingState()) {
                            selectColour(chests.getCoordsBox().getColourByCoords(event));
                        } else if (chests.isSuitsAttackingState()) {
                            selectSuit(chests.getDrawer().getSuitByCell(chests.getCoordsBox().getCellByCoords(event)));
                        }
                    }
                }
                if (takedCard != null) {
                    if (event.getY() < chests.getCoordsBox().getUserHandLine() - (chests.getDrawer().cardSubDrawer.getCardSizes().getY())) {
                        cardIsLoosed = true;

                        // One opponent comments: the only one, or a randomly picked one when there
                        // are several.
                        if (chests.getChestsPlayersWheel().getOpponents().size() == 1) {
                            ((ChestsComp)chests.getChestsPlayersWheel().getOpponents().get(0)).sayByEnum(ChestsComp.SayActionEnum.LOSE_CARD);
                        } else {
                            int opponentNum = (new Random()).nextInt(chests.getChestsPlayersWheel().getOpponents().size());

                            ((ChestsComp)chests.getChestsPlayersWheel().getOpponents().get(opponentNum)).sayByEnum(ChestsComp.SayActionEnum.LOSE_CARD);
                        }

                        // Each opponent's brain records that the human holds this card and its
                        // bulk for sure.
                        List<Card> cards = new ArrayList<>();
                        cards.add(takedCard);
                        for (ChestsPlayer chestsPlayer : chests.getChestsPlayersWheel().getOpponents()) {
                            ((ChestsComp) chestsPlayer).compBrain.playerChances.get(chests.getChestsPlayersWheel().getGamer()).bulkExist.put(takedCard.getBulk().getBulkEnum(), CompBrain.ChanceEnum.YES);
                            ((ChestsComp) chestsPlayer).compBrain.playerChances.get(chests.getChestsPlayersWheel().getGamer()).addCards(cards);
                        }
                    } else {
                        // Released near the hand: the card goes back into the ordered layout and
                        // the drag ends.
                        cardIsLoosed = false;
                        chests.getCoordsBox().reorderOrderedCardCoords();
                        takedCard = null;
                        // After a flip made for defending, the same turn repeats.
                        if (chests.getDrawer().flippedForDefencing) {
                            chests.getDrawer().flippedForDefencing = false;
                            chests.repeatTurn();
                        } else {
                            // If any chest is complete it is animated and the next turn waits for
                            // a delay; otherwise the turn passes to the defence player at once.
                            if (chests.checkChests().size() > 0) {
                                chests.animateChests();
                                StartNextTurnAction startNextTurnAction = new StartNextTurnAction(TimeConsts.CHESTS_GAMER_START_NEXT_TURN_ACTION);
                                startNextTurnAction.execute();
                            } else {
                                chests.nextTurn(chests.getChestsPlayersWheel().getDefencePlayer());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears every attack choice, whatever the current state.
     */
    public void resetChoosed() {
        selectedBulk = null;
        selectedQuan = 0;
        selectedColours = new ArrayList<>();
        selectedSuits = new ArrayList<>();
    }

    /**
     * Only the choice that matches the current attack state counts, so a leftover choice from
     * another state doesn't enable OK.
     */
    public boolean elementsChoosed() {
        return (chests.isBulksAttackingState() && selectedBulk != null) ||
                (chests.isQuantityAttackingState() && selectedQuan != 0) ||
                (chests.isColoursAttackingState() && getSelectedColours().size() > 0) ||
                (chests.isSuitsAttackingState() && getSelectedSuits().size() > 0);
    }

    /**
     * A bulk can be picked if the absence rule is on or the human holds it, and only while no
     * cards are animating. With the absence rule a null bulk clears the choice.
     */
    public void selectBulk(Bulk.BulkEnum bulk) {
        if((chests.getChestsRules().isAbsence() || chests.getChestsPlayersWheel().getGamer().getBulkEnums().contains(bulk)) && chests.getDrawer().animatedCards.size() == 0 && chests.getDrawer().flippedAnimatedCards.size() == 0) {
            selectedBulk = bulk;
        }
    }

    /**
     * Stored unchecked; 0 means no quantity chosen.
     */
    public void selectQuanAttacking(int quan) {
        selectedQuan = quan;
    }

    /**
     * Tapping a chosen colour removes it with the BEATED sound and tapping a new one adds it; null
     * taps are ignored, so the list never holds duplicates.
     */
    public void selectColour(Suit.SuitColorEnum colour) {
        if(selectedColours == null) selectedColours = new ArrayList<>();
        if(colour != null) {
            if (selectedColours.contains(colour)) {
                chests.soundPleer.play(SoundPleer.SoundEnum.BEATED);
                selectedColours.remove(colour);
            } else {
                selectedColours.add(colour);
            }
        }
    }

    public List<Suit.SuitColorEnum> getSelectedColours() {
        if(selectedColours == null) selectedColours = new ArrayList<>();
        return selectedColours;
    }

    /**
     * Same toggle as selectColour: repeated taps remove, new taps add, null is ignored.
     */
    public void selectSuit(Suit.SuitEnum suit) {
        if(selectedSuits == null) selectedSuits = new ArrayList<>();
        if(suit != null) {
            if (selectedSuits.contains(suit)) {
                chests.soundPleer.play(SoundPleer.SoundEnum.BEATED);
                selectedSuits.remove(suit);
            } else {
                selectedSuits.add(suit);
            }
        }
    }

    public List<Suit.SuitEnum> getSelectedSuits() {
        if(selectedSuits == null) selectedSuits = new ArrayList<>();
        return selectedSuits;
    }

    /**
     * A tap means the finger moved less than 1% of the box width and height on each axis, e.g.
     * width 1000 allows under 10 px across.
     */
    public boolean checkClick(MotionEvent event) {
        return Math.abs(event.getX() - downCoords.getX()) < chests.getCoordsBox().width / 100 && Math.abs(event.getY() - downCoords.getY()) < chests.getCoordsBox().height / 100;
    }

    /**
     * Set by actionDown and read by checkClick in actionUp.
     */
    public Coords downCoords;
    public Bulk.BulkEnum selectedBulk;
    public int selectedQuan;
    public List<Suit.SuitColorEnum> selectedColours;
    public List<Suit.SuitEnum> selectedSuits;
    /**
     * Card being dragged, or left on the table while cardIsLoosed is true.
     */
    public Card takedCard;
    /**
     * True once a dragged card was released far enough above the hand.
     */
    public boolean cardIsLoosed = false;
    public boolean dontUp = false;

    /**
     * Copies the colour choice into a set for lookups; the toggle keeps the list free of
     * duplicates, so the set holds the same colours.
     */
    public Set<Suit.SuitColorEnum> getSelectedColoursSet() {
        Set<Suit.SuitColorEnum> selectedColoursSet = new HashSet<>();
        for (Suit.SuitColorEnum colourEnum: selectedColours) {
            selectedColoursSet.add(colourEnum);
        }
        return selectedColoursSet;
    }

    /**
     * Same copy as getSelectedColoursSet, for suits.
     */
    public Set<Suit.SuitEnum> getSelectedSuitsSet() {
        Set<Suit.SuitEnum> selectedSuitsSet = new HashSet<>();
        for (Suit.SuitEnum suitEnum: selectedSuits) {
            selectedSuitsSet.add(suitEnum);
        }
        return selectedSuitsSet;
    }

    @Override
    public void onBackKeyDown(int keyCode, KeyEvent event) {
        //if is now some windows for press
        if(chests.getDrawer().showDarkCurtain || chests.getDrawer().showInstruction) {
            chests.getDrawer().showDarkCurtain = false;
            chests.getDrawer().showInstruction = false;
            if(chests.getDrawer().thisIsStartInstruction) {
                chests.getDrawer().startDrawRandomArrow();
                chests.getDrawer().thisIsStartInstruction = false;
            }
            return;
        }

        if(chests.getDrawer().chestsGameDialog.showExitConfirmDialog) {
            chests.getDrawer().chestsGameDialog.showExitConfirmDialog = false;
        } else {
            chests.getDrawer().drawGameDialog = !chests.getDrawer().drawGameDialog;
        }
    }


    /**
     * Delayed action that loads the exit screen once its interval has run.
     */
    public class LoadExitAction extends Action {

        public LoadExitAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            chests.loadExit();
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

    /**
     * Delayed action that starts the next turn; the defence player is read when it runs, not when
     * it is created.
     */
    public class StartNextTurnAction extends Action {

        public StartNextTurnAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            chests.nextTurn(chests.getChestsPlayersWheel().getDefencePlayer());
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }
}
