/*
 * Plays one match of a four-seat trick-taking card game through seven stages, each played first
 * with the NEGATIVE sign and then with the POSITIVE sign, and records each player's points per
 * stage in scoreTable. Control passes through chained delayed Actions. startStage deals the deck
 * one card at a time with NextDistributionAction. StartStageAction lets the first attacker lead.
 * addCard puts each card on the table and schedules NextCardAction, which passes the turn or,
 * after four cards, calls calculateWinnerOfRound. NextRoundAction then either lets the trick
 * winner lead again or stores the stage's points and shows the table, after which startNextStage
 * advances the stage and rotates the first attacker. tableCards, playersCardsOnTableMap, points
 * and winnerOfRound are shared by these steps, and addCard and calculateWinnerOfRound synchronize
 * on the game.
 */
package com.zalrarex.android.cards_house.king;

import android.content.Context;

import com.zalrarex.android.cards_house.KingActivity;
import com.zalrarex.android.cards_house.abstracts.ACoordinatesBox;
import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.ad.AdProvider;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Deck;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class King extends AGame {

    /**
     * Sign of a stage; startNextStage plays every stage with NEGATIVE first, then repeats the
     * whole sequence with POSITIVE, and ends the match after POSITIVE ALL.
     */
    public enum KingSignEnum {
        NEGATIVE, POSITIVE
    }

    /**
     * Stages in play order, as startNextStage advances them; calculateWinnerOfRound scores ALL by
     * applying the rules of every other stage at once.
     */
    public enum KingStageEnum {
        BRIBES, HEARTS, BOYS, QUEENS, KING, LAST_TWO, ALL;
    }

    /**
     * Side from which the score table is shown; NextRoundAction picks it at random once per game
     * and keeps it afterwards.
     */
    public enum KingScoreTableDirection {TOP, RIGHT, BOTTOM, LEFT}

    /**
     * Key for a scoreTable column, pairing a stage with a sign; being an inner class it needs a
     * King instance, which getNewKingComplexStage supplies.
     */
    public class KingComplexStage {

        public KingStageEnum kingStageEnum;
        public KingSignEnum kingSignEnum;

        public KingComplexStage(KingStageEnum kingStageEnum, KingSignEnum kingSignEnum) {
            this.kingStageEnum = kingStageEnum;
            this.kingSignEnum = kingSignEnum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Only an object of exactly the same class can be equal, so a subclass instance never
            // matches a key.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            KingComplexStage that = (KingComplexStage) o;

            // Both enums must match, so a freshly built key finds the entry stored under the same
            // stage and sign.
            if (kingSignEnum != that.kingSignEnum) return false;
            return kingStageEnum == that.kingStageEnum;

        }

        @Override
        public int hashCode() {
            // Null enums hash as 0, so the method stays consistent with equals even when a field
            // is null.
            int result = kingStageEnum != null ? kingStageEnum.hashCode() : 0;
            result = 31 * result + (kingSignEnum != null ? kingSignEnum.hashCode() : 0);
            return result;
        }
    }

    /**
     * Moves the first attacker one seat along the wheel, the same rotation that startNextStage
     * does before each new stage.
     */
    public class StartKingAction extends Action {

        public StartKingAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {

            // firstAttacking must already be set, because the next seat is found relative to it.
            KingPlayer nextFirstAttacking = kingPlayersWheel.nextPlayer(firstAttacking);
            kingPlayersWheel.setAttacking(nextFirstAttacking);
            firstAttacking = nextFirstAttacking;
        }

        @Override
        public Action copyForDelayedExecute() {
            return new StartKingAction(interval);
        }
    }

    /**
     * Runs once dealing has ended and opens the first trick of the stage.
     */
    public class StartStageAction extends Action {

        public StartStageAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            getDrawer().showSign = false;
            // Seeding winnerOfRound with the first attacker means it is never null while the first
            // trick is played.
            winnerOfRound = firstAttacking;
            firstAttacking.startAttack();
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

    /**
     * Runs after a trick's cards have flown away; it either opens the next trick or closes the
     * stage.
     */
    public class NextRoundAction extends Action {

        public NextRoundAction(int interval) {
            super(interval);
        }

        @Override
        protected void actionAction() {
            // Fresh maps drop the previous trick's card owners and table positions before anyone
            // plays again.
            playersCardsOnTableMap = new HashMap<>();
            getDrawer().tableCardsCoords = new HashMap<>();
            // The human's hand size serves as the count of tricks left; kingRoundEnded cuts the
            // KING stage short once the king of hearts has been taken.
            if (kingPlayersWheel.getGamer().hand.getCardsNumber() > 0 && !kingRoundEnded) {
                winnerOfRound.startAttack();
            } else {
                if (kingRoundEnded) {
                    // Clearing the flag here keeps the next stage from ending after its first
                    // trick.
                    kingRoundEnded = false;
                }
                for (KingPlayer kingPlayer : kingPlayersWheel.getPlayers()) {
                    // points was filled with zeros in startStage, so every player gets an entry
                    // under the current stage and sign, even a player who scored nothing.
                    scoreTable.get(kingPlayer).put(new KingComplexStage(stageEnum, signEnum), points.get(kingPlayer));
                }
                winnerOfRound = null;
                soundPleer.play(SoundPleer.SoundEnum.CHANGE);
                getDrawer().showScoreTable = true;
                getDrawer().startShowScoreTableMoment = System.currentTimeMillis();
                // The direction is chosen only while it is null, so every later score table
                // appears from the same side.
                if (scoreTableDirection == null) {
                    scoreTableDirection = KingScoreTableDirection.values()[new Random().nextInt(KingScoreTableDirection.values().length)];
                }
            }
        }

        @Override
        public Action copyForDelayedExecute() {
            return new NextRoundAction(interval);
        }
    }

    /**
     * Runs when a played card has landed; it fixes the card's table position and either evaluates
     * the trick or hands the turn on.
     */
    public class NextCardAction extends Action {

        public Card card;
        public int x_coord, y_coord;

        public NextCardAction(int interval, Card card, int x_coord, int y_coord) {
            super(interval);
            this.card = card;
            this.x_coord = x_coord;
            this.y_coord = y_coord;
        }

        @Override
        protected synchronized void actionAction() {
            getDrawer().tableCardsCoords.put(card, new Coords(x_coord, y_coord));
            // addCard has already added this card, so a size of 4 means every seat has played and
            // the trick is complete.
            if (tableCards.size() == 4) {
                calculateWinnerOfRound();
            } else {
                // The next player is found from the owner of the card just played, using the owner
                // map that addCard fills.
                KingPlayer kingPlayer = kingPlayersWheel.nextPlayer(playersCardsOnTableMap.get(card));
                if (kingPlayer.isComputer()) {
                    ((KingComp) kingPlayer).addCard();
                } else {
                    // For the human, opponents start prompting and gamersTurn allows the next card
                    // to be played.
                    startComeAttack();
                    gamersTurn = true;
                }
            }
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

    /**
     * Deals one card per run and schedules another run until the deck is empty, so the cards go
     * round-robin starting from nextDistributionPlayer.
     */
    public class NextDistributionAction extends Action {

        public NextDistributionAction(int interval) {
            super(interval);
            // Constructing the action starts the flight animation at once, 10 ms shorter than the
            // delay, so the card arrives before takesCard runs; copyForDelayedExecute starts a new
            // animation as well.
            getDrawer().sendCardToPlayer(nextDistributionPlayer, interval - 10);
        }

        @Override
        protected synchronized void actionAction() {
            nextDistributionPlayer.takesCard(popedFromDeck);
            if (!nextDistributionPlayer.isComputer()) {
                // Only the human's hand has an on-screen layout that needs rebuilding after each
                // card.
                getCoordsBox().reorderOrderedCardCoords();
            }
            if (deck.getNumberOfCards(true) > 0) {
                nextDistributionPlayer = kingPlayersWheel.nextPlayer(nextDistributionPlayer);
                NextDistributionAction nextDistributionAction = new NextDistributionAction(TimeConsts.KING_NEXT_DISTRIBUTION_ACTION);
                nextDistributionAction.execute();
            } else {
                // Once the deck is empty, the stage sign is shown until StartStageAction hides it
                // and the first trick begins.
                getDrawer().showSign = true;
                StartStageAction startStageAction = new StartStageAction(TimeConsts.KING_START_STAGE_ACTION);
                startStageAction.execute();
            }
        }

        @Override
        public Action copyForDelayedExecute() {
            return new NextDistributionAction(interval);
        }
    }

    public DbLink dbLink;

    /**
     * Replaced by unpackNewDeck at the start of every stage.
     */
    public Deck deck;
    public KingPlayersWheel kingPlayersWheel;
    /**
     * Cards of the current trick in play order; index 0 is the lead card whose suit decides the
     * trick.
     */
    public List<Card> tableCards = new ArrayList<>();
    public boolean gamersTurn = false;

    /**
     * Player who leads the next trick, set from each trick's best card and cleared when a stage
     * ends.
     */
    public KingPlayer winnerOfRound;
    public Card popedFromDeck;
    /**
     * Player who leads the first trick of a stage; rotates one seat each stage.
     */
    public KingPlayer firstAttacking;
    public KingPlayer nextDistributionPlayer;
    /**
     * Suit of the first card of the current trick, set in addCard.
     */
    public Suit.SuitEnum etalonSuit;
    /**
     * takedCard is the card the human is dragging; gamerCardNotInThePlace reads its position from
     * the ordered hand coordinates.
     */
    public Card takedCard, touchedCard;

    /**
     * Maps each card on the table to the player who played it, for choosing the next player and
     * the trick winner.
     */
    public HashMap<Card, KingPlayer> playersCardsOnTableMap = new HashMap<>();

    /**
     * Points of the current stage per player, recreated with zeros in startStage.
     */
    public HashMap<KingPlayer, Integer> points;

    public boolean fixedScoreTable = false;
    /**
     * Set when the king of hearts is taken in the KING stage, which ends that stage after the
     * current trick.
     */
    public boolean kingRoundEnded = false;

    public KingStageEnum stageEnum;
    public KingSignEnum signEnum;
    /**
     * Per player, the points of each finished stage keyed by stage and sign.
     */
    public HashMap<KingPlayer, HashMap<KingComplexStage, Integer>> scoreTable;

    public ResetLoader resetLoader;

    public int gamesNum = 0;

    public int winsBeforeLottery;

    public KingScoreTableDirection scoreTableDirection;

    /**
     * Sizes the coordinates box from the drawer's card drawer, creates the players, gives each an
     * empty score row and starts at NEGATIVE BRIBES.
     */
    public King(int width, int height, ADisplay display, Context context, int gamesNum) {
        super(width, height, display, context);
        getCoordsBox().setSizes(getDrawer().cardSubDrawer);
        dbLink = new DbLink(context);
        kingPlayersWheel = new KingPlayersWheel(context, this);
        // A game life is deducted as soon as a match is constructed, before any card is played.
        dbLink.loseGameLife(Main.GameEnum.KING);
        scoreTable = new HashMap<>();
        for (KingPlayer kingPlayer : kingPlayersWheel.getPlayers()) {
            scoreTable.put(kingPlayer, new HashMap<KingComplexStage, Integer>());
        }
        stageEnum = KingStageEnum.BRIBES;
        signEnum = KingSignEnum.NEGATIVE;
        resetLoader = new ResetLoader(context, width, height);
        if (dbLink.getKingStatistics().get("king_games_played") == 0) {//show instruction if this will be first game
            getDrawer().showInstruction = true;
            getDrawer().thisIsStartInstruction = true;
        } else {
            // Players who have already played see a random arrow instead of the instruction.
            getDrawer().startDrawRandomArrow();
        }
        for (KingPlayer kingPlayer : kingPlayersWheel.getOpponents()) {
            ((KingComp) kingPlayer).sayByEnum(KingComp.SayActionEnum.HELLO);
        }
        winsBeforeLottery = dbLink.getWinsBeforeLottery(Main.GameEnum.KING);
        this.gamesNum = gamesNum;
        getDrawer().kingGameDialog.setGameLifes(dbLink.getGameLifes(Main.GameEnum.KING));
    }

    /**
     * Example: with winsBeforeLottery 5 and gamesNum 2, a game the gamer won gives 5 - 3 = 2, and
     * a finished game the gamer did not win gives 5 - 0 = 5.
     */
    public int getGamesBeforeLottery() {
        return winsBeforeLottery - getGamesNum();
    }

    /**
     * gamerIsTheBest is checked first, so a won game counts one more game; any other ended game
     * resets the count to 0.
     */
    public int getGamesNum() {
        return (getDrawer().gamerIsTheBest) ?
                gamesNum + 1 : ((getDrawer().theEnd) ?
                0 : gamesNum);
    }

    /**
     * Once checkHasLifes has been called and at least 1.5 s have passed, each call re-reads
     * purchases through a new DbLink and stops the loader's darkening; checkHasLifes stays set, so
     * later calls repeat this refresh.
     */
    public boolean hasGameLifes() {
        boolean result = false;
        if (checkHasLifes && (System.currentTimeMillis() - checkHasLifesMoment > 1500)) {
            DbLink newDbLink = new DbLink(getContext());
            newDbLink.updatePurchases();
            if (newDbLink.isUnlimitedLifesBuyed(Main.GameEnum.KING)) {
                getDrawer().kingGameDialog.lifesSubdrawer.setUnlimited(true);
                // With unlimited lives bought, the dialog shows 25 lives.
                getDrawer().kingGameDialog.setGameLifes(25);
            }
            resetLoader.darking = false;
        }
        // result starts false, so the method returns true when the dialog shows lives left or when
        // this game's dbLink reports unlimited lives.
        result = result || getDrawer().kingGameDialog.lifesSubdrawer.gameLifes > 0;
        result = result || dbLink.isUnlimitedLifesBuyed(Main.GameEnum.KING);
        return result;
    }

    /**
     * Set by checkHasLifes() and read by hasGameLifes(), which waits 1500 ms after this moment
     * before refreshing purchases.
     */
    public boolean checkHasLifes = false;
    public long checkHasLifesMoment = 0;

    public void checkHasLifes() {
        checkHasLifes = true;
        checkHasLifesMoment = System.currentTimeMillis();
    }

    /**
     * Opponents say goodbye, then the exit flag is set before the fade starts, so
     * ResetLoader.doWhenReady calls exit() when the fade is done.
     */
    public void loadExit() {
        for (KingPlayer kingPlayer : kingPlayersWheel.getOpponents()) {
            ((KingComp) kingPlayer).sayByEnum(KingComp.SayActionEnum.GOODBYE);
        }
        resetLoader.turnExitFlagOn();
        resetLoader.startDarking();
    }

    /**
     * Fade that runs one of reset, exit or shop when it finishes; each turn*FlagOn method sets
     * exactly one flag and clears the other two.
     */
    public class ResetLoader extends LoadingSubDrawer {

        public boolean reset;
        public boolean exit;
        public boolean shop;

        public ResetLoader(Context context, int width, int height) {
            super(context, width, height);
        }

        public void turnResetFlagOn() {
            this.exit = false;
            this.shop = false;
            this.reset = true;
        }

        public void turnExitFlagOn() {
            this.reset = false;
            this.shop = false;
            this.exit = true;
        }

        public void turnShopFlagOn() {
            this.reset = false;
            this.exit = false;
            this.shop = true;
        }

        @Override
        public void doWhenReady() {
            // With no flag set, the fade finishes and nothing else happens.
            if (reset) {
                King.this.reset();
            } else if (exit) {
                King.this.exit();
            } else if (shop) {
                King.this.shop();
            }
        }
    }

    public void reset() {
        // Half the time an ad targeted at RESET is shown instead of resetting the activity
        // directly.
        if (new Random().nextInt(2) == 0) {
            ((KingActivity) getContext()).adProvider.setTarget(AdProvider.TargetEnum.RESET);
            ((KingActivity) getContext()).adProvider.displayAd();
        } else {
            ((KingActivity) getContext()).reset();
        }
    }

    public void exit() {
        // An ad is always shown once the match has ended; otherwise it is a coin flip between the
        // ad and closing the activity.
        if (new Random().nextInt(2) == 0 || getDrawer().theEnd) {
            getContext().adProvider.displayAd();
        } else {
            getContext().kill_me();
        }
    }

    public void shop() {
        ((KingActivity) getContext()).showShop();
    }

    /**
     * Starts a stage: a fresh deck, a rebuilt hand layout, then dealing from the first attacker.
     */
    public void startStage() {
        unpackNewDeck();
        getCoordsBox().reorderOrderedCardCoords();
        nextDistributionPlayer = firstAttacking;
        NextDistributionAction nextDistributionAction = new NextDistributionAction(TimeConsts.KING_FIRST_DISTRIBUTION_ACTION);
        nextDistributionAction.execute();
        // points is rebuilt after dealing is scheduled; dealing runs on a delay, so the map exists
        // before any trick is scored.
        points = new HashMap<>();
        for (KingPlayer player : kingPlayersWheel.getPlayers()) {
            points.put(player, 0);
        }
    }

    public void startNextStage() {
        // alreadyTapped is kept only when leaving POSITIVE ALL, the match's last stage.
        if (!this.signEnum.equals(KingSignEnum.POSITIVE) || !this.stageEnum.equals(KingStageEnum.ALL)) {
            ((InputKingController) display.inputController).alreadyTapped = false;
        }
        for (KingPlayer kingPlayer : kingPlayersWheel.getPlayers()) {
            // Every hand is emptied before the next deal, whatever cards remain.
            while (kingPlayer.hand.getCardsNumber() > 0) {
                kingPlayer.hand.clearHand();
            }
        }
        if (stageEnum.equals(KingStageEnum.BRIBES)) {
            stageEnum = KingStageEnum.HEARTS;
            // During a player's first match, instruction pages 1 and 2 open when the NEGATIVE
            // round reaches HEARTS and KING.
            if (signEnum.equals(KingSignEnum.NEGATIVE) && dbLink.getKingStatistics().get("king_games_played") == 0) {
                getDrawer().dialogLongTextSubDrawer.changeCurrentPage(1);
                getDrawer().showInstruction = true;
            }
        } else if (stageEnum.equals(KingStageEnum.HEARTS)) {
            stageEnum = KingStageEnum.BOYS;
        } else if (stageEnum.equals(KingStageEnum.BOYS)) {
            stageEnum = KingStageEnum.QUEENS;
        } else if (stageEnum.equals(KingStageEnum.QUEENS)) {
            stageEnum = KingStageEnum.KING;
            if (signEnum.equals(KingSignEnum.NEGATIVE) && dbLink.getKingStatistics().get("king_games_played") == 0) {
                getDrawer().dialogLongTextSubDrawer.changeCurrentPage(2);
                getDrawer().showInstruction = true;
            }
        } else if (stageEnum.equals(KingStageEnum.KING)) {
            stageEnum = KingStageEnum.LAST_TWO;
        } else if (stageEnum.equals(KingStageEnum.LAST_TWO)) {
            stageEnum = KingStageEnum.ALL;
        } else if (stageEnum.equals(KingStageEnum.ALL)) {
            // Finishing POSITIVE ALL ends the match: statistics are saved, the final score table
            // stays on screen and no stage is started.
            if (!signEnum.equals(KingSignEnum.NEGATIVE)) {
                dbLink.addKingStatistics();
                getDrawer().thisIsTheEnd();
                getDrawer().showScoreTable = true;
                return;
            } else {
                signEnum = KingSignEnum.POSITIVE;
                stageEnum = KingStageEnum.BRIBES;
            }
        }
        getDrawer().showScoreTable = false;
        // The next stage is led by the seat after the previous first attacker.
        KingPlayer nextFirstAttacking = kingPlayersWheel.nextPlayer(firstAttacking);
        kingPlayersWheel.setAttacking(nextFirstAttacking);
        firstAttacking = nextFirstAttacking;
        startStage();
    }

    /**
     * The highest card of the lead suit wins; cards of other suits never win. Example with bulk
     * values: lead hearts 9, then clubs 14, hearts 11, hearts 10 gives the trick to the hearts 11,
     * and the clubs card is ignored despite its higher value.
     */
    public synchronized void calculateWinnerOfRound() {
        soundPleer.play(SoundPleer.SoundEnum.BEATED);
        Suit.SuitEnum generalSuit = tableCards.get(0).getSuit().getSuitEnum();
        Card bestCard = tableCards.get(0);
        for (int i = 1; i < 4; i++) {
            if (tableCards.get(i).getSuit().getSuitEnum().equals(generalSuit) && tableCards.get(i).getBulk().getInt() > bestCard.getBulk().getInt()) {
                bestCard = tableCards.get(i);
            }
        }
        winnerOfRound = playersCardsOnTableMap.get(bestCard);
        boolean saySomething = false;
        // Scores follow the stage: BRIBES 2 per trick, HEARTS 2 per heart, BOYS 2 per jack or
        // king, QUEENS 4 per queen, KING 16 for the king of hearts, LAST_TWO 8. ALL adds every
        // rule, so a trick holding the king and queen of hearts scores 2 + 4 + 2 + 4 + 16 = 28.
        if (stageEnum.equals(KingStageEnum.BRIBES) || stageEnum.equals(KingStageEnum.ALL)) {
            points.put(winnerOfRound, (points.get(winnerOfRound) + 2));
            saySomething = true;
        }
        if (stageEnum.equals(KingStageEnum.HEARTS) || stageEnum.equals(KingStageEnum.ALL)) {
            for (Card card : tableCards) {
                if (card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS)) {
                    points.put(winnerOfRound, (points.get(winnerOfRound) + 2));
                    saySomething = true;
                }
            }
        }
        if (stageEnum.equals(KingStageEnum.BOYS) || stageEnum.equals(KingStageEnum.ALL)) {
            for (Card card : tableCards) {
                if (card.getBulk().getBulkEnum().equals(Bulk.BulkEnum.JACK) || card.getBulk().getBulkEnum().equals(Bulk.BulkEnum.KING)) {
                    points.put(winnerOfRound, (points.get(winnerOfRound) + 2));
                    saySomething = true;
                }
            }
        }
        if (stageEnum.equals(KingStageEnum.QUEENS) || stageEnum.equals(KingStageEnum.ALL)) {
            for (Card card : tableCards) {
                if (card.getBulk().getBulkEnum().equals(Bulk.BulkEnum.QUEEN)) {
                    points.put(winnerOfRound, (points.get(winnerOfRound) + 4));
                    saySomething = true;
                }
            }
        }
        if (stageEnum.equals(KingStageEnum.KING) || stageEnum.equals(KingStageEnum.ALL)) {
            for (Card card : tableCards) {
                if (card.getSuit().getSuitEnum().equals(Suit.SuitEnum.HEARTS) && card.getBulk().getBulkEnum().equals(Bulk.BulkEnum.KING)) {
                    points.put(winnerOfRound, (points.get(winnerOfRound) + 16));
                    saySomething = true;
                    if (stageEnum.equals(KingStageEnum.KING)) {
                        // Only the KING stage ends early; in ALL the king of hearts scores but
                        // play goes on.
                        kingRoundEnded = true;
                    }
                }
            }
        }
        // addCard has already removed the winner's card, so fewer than 2 cards left means this is
        // one of the last two tricks.
        if ((stageEnum.equals(KingStageEnum.LAST_TWO) || stageEnum.equals(KingStageEnum.ALL)) && winnerOfRound.hand.getCardsNumber() < 2) {
            points.put(winnerOfRound, (points.get(winnerOfRound) + 8));
            saySomething = true;
        }

        // A computer winner reacts only when the trick scored: happy when the sign is POSITIVE,
        // sad when it is NEGATIVE.
        if (winnerOfRound.isComputer()) {
            if (saySomething) {
                if (signEnum.equals(KingSignEnum.POSITIVE)) {
                    ((KingComp) winnerOfRound).sayByEnum(KingComp.SayActionEnum.HAPPY);
                } else {
                    ((KingComp) winnerOfRound).sayByEnum(KingComp.SayActionEnum.SAD);
                }

            }

            // Cards fly to just above the screen top, toward the winning opponent; the x offset
            // grows by a third of the width for each opponent index past 1, which spreads the
            // targets across the top.
            List<Integer> opponentCoords = getCoordsBox().getXandYforOpponent(kingPlayersWheel.getOpponents().indexOf(winnerOfRound));
            for (Card card : tableCards) {
                getDrawer().animatedCards.add(new AnimatedCard(
                        new CardCoordinate(card, getDrawer().tableCardsCoords.get(card).getX(), getDrawer().tableCardsCoords.get(card).getY()),
                        opponentCoords.get(0) + (getDrawer().tableCardsCoords.get(card).getX() / 3) + ((kingPlayersWheel.getOpponents().indexOf(winnerOfRound) - 1) * (getCoordsBox().width / 3)),
                        0 - getCoordsBox().cardSubDrawer.getCardSizes().getY(),
                        TimeConsts.KING_NEXT_ROUND_ACTION - 10,
                        true)
                );
            }
            // The trick list is replaced rather than cleared; the animations already hold their
            // own CardCoordinate objects.
            tableCards = new ArrayList<>();

        } else {

            // When the human wins, each card slides straight down by the height minus the
            // opponents line.
            for (Card card : tableCards) {
                getDrawer().animatedCards.add(new AnimatedCard(
                        new CardCoordinate(card, getDrawer().tableCardsCoords.get(card).getX(), getDrawer().tableCardsCoords.get(card).getY()),
                        getDrawer().tableCardsCoords.get(card).getX(),
                        getDrawer().tableCardsCoords.get(card).getY() + getCoordsBox().height - getCoordsBox().getOpponentsLine(),
                        TimeConsts.KING_NEXT_ROUND_ACTION - 10,
                        true)
                );
            }

            tableCards = new ArrayList<>();

        }
        // The next round starts when the animations, 10 ms shorter, have finished.
        NextRoundAction nextRoundAction = new NextRoundAction(TimeConsts.KING_NEXT_ROUND_ACTION);
        nextRoundAction.execute();

    }

    public KingComplexStage getNewKingComplexStage(KingStageEnum stageEnum, KingSignEnum signEnum) {
        return new KingComplexStage(stageEnum, signEnum);
    }

    public int calculateWinMoney() {
        // The reward is a base of 100 plus the drawer's sum.
        int winMoney = 100;
        return winMoney + getDrawer().sum;
    }

    /**
     * Returns true when the dragged card lies above a threshold for its third of the width. The
     * outer thirds use two thirds of the gap between the opponents line and the hand line, and the
     * middle third uses half, each minus the card height. Example: lines at 100 and 700, card
     * height 120, gives 380 and 280, so y 300 returns true at x 100 but false at x 450. An x
     * exactly on a boundary matches no branch and returns false.
     */
    public boolean gamerCardNotInThePlace() {
        Coords takedCardCoord = getCoordsBox().getOrderedCardCoords().get(takedCard);
        if ((takedCardCoord.getX() < getCoordsBox().width / 3 &&
                takedCardCoord.getY() < (getCoordsBox().getOpponentsLine() + (((getCoordsBox().getUserHandLine() - getCoordsBox().getOpponentsLine()) * 2) / 3) - getCoordsBox().cardSubDrawer.getCardSizes().getY())) ||
                (takedCardCoord.getX() > getCoordsBox().width / 3 &&
                        takedCardCoord.getX() < (getCoordsBox().width * 2) / 3 &&
                        takedCardCoord.getY() < (getCoordsBox().getOpponentsLine() + (((getCoordsBox().getUserHandLine() - getCoordsBox().getOpponentsLine())) / 2) - getCoordsBox().cardSubDrawer.getCardSizes().getY())) ||
                (takedCardCoord.getX() > (getCoordsBox().width * 2) / 3 &&
                        takedCardCoord.getY() < (getCoordsBox().getOpponentsLine() + (((getCoordsBox().getUserHandLine() - getCoordsBox().getOpponentsLine()) * 2) / 3) - getCoordsBox().cardSubDrawer.getCardSizes().getY()))) {
            return true;
        }
        return false;
    }

    /**
     * The card leaves the hand and gets an owner before any animation, so NextCardAction and
     * calculateWinnerOfRound see it on the table.
     */
    public synchronized void addCard(Card card, KingPlayer kingPlayer) {
        kingPlayer.hand.removeCard(card);
        if (tableCards.size() == 0) {
            etalonSuit = card.getSuit().getSuitEnum();
        }
        tableCards.add(card);
        playersCardsOnTableMap.put(card, kingPlayer);

        if (kingPlayer.isComputer()) {
            // A computer's card lands at a random point in its seat's rectangle, flying from that
            // opponent's on-screen position.
            List<Coords> playerCoords = getCoordsBox().getCoordsForPlayerCard(kingPlayer);
            // Random.nextInt needs a positive bound, so the rectangle's second corner must lie
            // strictly right of and below the first.
            int x_coord = playerCoords.get(0).getX() + new Random().nextInt(playerCoords.get(1).getX() - playerCoords.get(0).getX());
            int y_coord = playerCoords.get(0).getY() + new Random().nextInt(playerCoords.get(1).getY() - playerCoords.get(0).getY());
            getDrawer().animatedCards.add(new AnimatedCard(
                    new CardCoordinate(card, getCoordsBox().getXandYforOpponent(kingPlayersWheel.getOpponents().indexOf(kingPlayer)).get(0), getCoordsBox().getXandYforOpponent(kingPlayersWheel.getOpponents().indexOf(kingPlayer)).get(1)),
                    x_coord,
                    y_coord,
                    TimeConsts.KING_NEXT_CARD_ACTION - 10,
                    false)
            );
            NextCardAction nextCardAction = new NextCardAction(TimeConsts.KING_NEXT_CARD_ACTION, card, x_coord, y_coord);
            nextCardAction.execute();
        } else if (gamerCardNotInThePlace()) {
            // When the result is true, the human's card flies from where it was dropped to a
            // random point in the gamer's rectangle.
            List<Coords> playerCoords = getCoordsBox().getCoordsForGamerCard();
            int x_coord = playerCoords.get(0).getX() + new Random().nextInt(playerCoords.get(1).getX() - playerCoords.get(0).getX());
            int y_coord = playerCoords.get(0).getY() + new Random().nextInt(playerCoords.get(1).getY() - playerCoords.get(0).getY());
            getDrawer().animatedCards.add(new AnimatedCard(
                    new CardCoordinate(card, getCoordsBox().getOrderedCardCoords().get(takedCard).getX(), getCoordsBox().getOrderedCardCoords().get(takedCard).getY()),
                    x_coord,
                    y_coord,
                    TimeConsts.KING_NEXT_CARD_ACTION - 10,
                    false)
            );
            NextCardAction nextCardAction = new NextCardAction(TimeConsts.KING_NEXT_CARD_ACTION, card, x_coord, y_coord);
            nextCardAction.execute();
        } else {
            // Otherwise the card stays where it was dropped, so the action runs with no delay, and
            // the hand layout is rebuilt without the card.
            NextCardAction nextCardAction = new NextCardAction(0, card, getCoordsBox().getOrderedCardCoords().get(card).getX(), getCoordsBox().getOrderedCardCoords().get(card).getY());
            nextCardAction.execute();
            getCoordsBox().reorderOrderedCardCoords();
        }
    }

    @Override
    public KingCoordinatesBox getCoordsBox() {
        return (KingCoordinatesBox) coordsBox;
    }

    public void unpackNewDeck() {
        // A fresh deck with the four sixes removed, then deck.shakeIt() before dealing.
        deck = new Deck(false, false);
        deck.remove(new Card("c", 6));
        deck.remove(new Card("d", 6));
        deck.remove(new Card("h", 6));
        deck.remove(new Card("s", 6));
        deck.shakeIt();
    }

    public KingPlayersWheel getKingPlayersWheel() {
        return kingPlayersWheel;
    }

    @Override
    public KingDrawer getDrawer() {
        return (KingDrawer) drawer;
    }

    /**
     * Supplies the King-specific coordinates box and drawer that getCoordsBox and getDrawer cast
     * back to.
     */
    @Override
    public ACoordinatesBox createCoordinatesBox(int myWidth, int myHeight, AGame game) {
        return new KingCoordinatesBox(myWidth, myHeight, (King) game);
    }

    @Override
    public KingDrawer createDrawer(Context context, int myWidth, int myHeight, AGame game, SoundPleer soundPleer) {
        return new KingDrawer(context, myWidth, myHeight, (King) game, CardSubDrawer.DeckContentEnum.BIG, soundPleer);
    }

    /**
     * Repeating prompt from the opponents. Each run makes every opponent say sayEnum, then
     * schedules a successor with num + 1 and stores it in comeOnAction, so cancelComeOn always
     * reaches the latest link. Runs 0 to 2 keep the starting phrase, runs 3 to 5 say LIGHT_PAUSE,
     * runs 6 to 10 MEDIUM_PAUSE, and every later run HEAVY_PAUSE, until cancelled.
     */
    public class ComeOnAction extends Action {

        public int num;
        public KingComp.SayActionEnum sayEnum;

        public ComeOnAction(int interval, KingComp.SayActionEnum sayEnum, int num) {
            super(interval);
            this.sayEnum = sayEnum;
            this.num = num;
        }

        @Override
        protected void actionAction() {
            for (int i = 0; i < kingPlayersWheel.getOpponents().size(); i++) {
                ((KingComp) kingPlayersWheel.getOpponents().get(i)).sayByEnum(sayEnum);
            }
            if (num < 2) {
                comeOnAction = new ComeOnAction(interval, sayEnum, num + 1);
            } else if (num < 5) {
                comeOnAction = new ComeOnAction(interval, KingComp.SayActionEnum.LIGHT_PAUSE, num + 1);
            } else if (num < 10) {
                comeOnAction = new ComeOnAction(interval, KingComp.SayActionEnum.MEDIUM_PAUSE, num + 1);
            } else {
                comeOnAction = new ComeOnAction(interval, KingComp.SayActionEnum.HEAVY_PAUSE, num + 1);
            }
            comeOnAction.execute();
        }

        @Override
        public Action copyForDelayedExecute() {
            return new ComeOnAction(interval, sayEnum, num);
        }
    }

    /**
     * Latest link of the prompt chain; null until startComeAttack first runs.
     */
    public ComeOnAction comeOnAction;

    public void startComeAttack() {
        // Each human turn starts a new chain at num 0 with COME_ATTACK.
        comeOnAction = new ComeOnAction(TimeConsts.KING_COME_ON_ACTION, KingComp.SayActionEnum.COME_ATTACK, 0);
        comeOnAction.execute();
    }

    public void cancelComeOn() {
        // The null check covers the case where no prompt was ever started.
        if (comeOnAction != null) {
            comeOnAction.cancelTask();
        }
    }

}
