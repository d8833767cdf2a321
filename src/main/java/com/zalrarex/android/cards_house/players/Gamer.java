/*
 * Represents the human player, whose attack and defence turns are handed back to the game as
 * actions to start. Cards it takes are placed at the deck position in the game's coordinate box.
 * On first-turn and attack notifications it may schedule a delayed judge hint and open a tutorial
 * page. Some pages show only while both this session's statistics and the stored statistics from
 * DbLink are still zero. Others are rule instruction pages whose stored flag is switched off as
 * the page opens, so each of those appears once. Stored counters are read lazily and cached in
 * fields that use -1 as "not loaded".
 */
package com.zalrarex.android.cards_house.players;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;

import java.util.List;

public class Gamer extends Player {
    /**
     * Holds only the TAKE_CARDS hint, so cancelJudgeSay can stop it. The MULTIPLE_ATTACK hint uses
     * a local variable and cannot be cancelled through this field.
     */
    public JudgeSayAction judgeSayAction;
    private boolean retreating;
    private boolean teeterInstructionMustShow = true;
    /**
     * -1 means not yet read; getBribesTaked loads it once from stored statistics and never
     * refreshes it afterwards.
     */
    public int bribesTaked = -1;
    public int matchesPlayed = -1;
    /**
     * Counts MULTIPLE_ATTACK hints shown; the check allows counts 0 and 1, so at most two hints
     * appear.
     */
    public int hasPairsCounter = 0;

    public Gamer(DurakGame durakGame, String name) {
        super(durakGame, name);
    }

    @Override
    public boolean isComputer() {
        return false;
    }

    @Override
    public void notifyFirstAttackCard(Card card) {

    }

    @Override
    public void notifyAboutSource(Card card) {

    }

    @Override
    public void mayAttack() {
        // The base call sets ATTACK status before the game starts the attack action.
        super.mayAttack();
        durakGame.startComeAttackAction();
    }

    @Override
    public void mayDefence() {
        super.mayDefence();
        durakGame.startComeDefenceAction();
    }

    @Override
    public boolean mayTakeCard() {
        return super.mayTakeCard();
    }

    @Override
    public Hand getHand() {
        return hand;
    }

    /**
     * Besides adding to the hand and updating session statistics, registers a coordinate starting
     * at the deck position. Index 0 of the deck coords is x and index 1 is y. It returns that
     * coordinate, whereas the base version returns null.
     */
    @Override
    public CardCoordinate takesCard(Card card) {
        hand.addCard(card);
        durakGame.getDurakStatistics().addToHolded(card);
        durakGame.getDurakStatistics().incrementCardsTaked();

        int x = this.durakGame.getCoordsBox().getDeckCoords().get(0);
        int y = this.durakGame.getCoordsBox().getDeckCoords().get(1);

        CardCoordinate cardCoordinate = new CardCoordinate(card, x, y);
        this.durakGame.getCoordsBox().addCard(cardCoordinate);

        return cardCoordinate;
    }

    public void retreat(List<CardCoordinate> timeVector) {
        this.durakGame.retreat(this);
    }

    private void startRetreating() {
        this.retreating = true;
    }

    private void stopRetreating() {
        this.retreating = false;
    }

    @Override
    public void givesCard(Card card) {
        // The card leaves the hand first and is then dropped from the coordinate box, so it stops
        // being tracked for drawing.
        super.givesCard(card);

        this.durakGame.getCoordsBox().removeCardFromCoords(card);
    }

    /**
     * Counts hand cards whose bulk equals the given one; the card being checked counts itself, so
     * a second match is needed, e.g. two matches give 2 > 1.
     */
    public boolean hasPair(Bulk bulk) {
        int equals = 0;
        for (Card card : hand.getCards()) {
            if (card.getBulk().equals(bulk)) {
                equals++;
            }
        }
        return equals > 1;
    }

    /**
     * Checks every card against the whole hand; an empty hand returns false.
     */
    public boolean hasPairs() {
        for (Card card : hand.getCards()) {
            if (hasPair(card.getBulk())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void notifyAboutAttack(CardCoordinate cardCoordinate) {
        // The take-cards hint runs after 3000 ms, but only while both the session count and the
        // stored total of taken bribes are below 1.
        if (this.durakGame.getDurakStatistics().getBribes_taked() < 1 && getBribesTaked() < 1) {
            judgeSayAction = new JudgeSayAction(3000, DurakGame.JudgeSayEnum.TAKE_CARDS);
            judgeSayAction.execute();
        }

        // Page 2 opens while nothing has been defeated or taken this session and nothing is stored
        // as defeated. No flag is touched, so it can reopen on later attacks. The else-if chain
        // opens at most one page per call. Rule pages are found by the index of their caption
        // string in captions.
        if (this.durakGame.getDurakStatistics().getBribes_defeated() == 0 && this.durakGame.getDurakStatistics().getBribes_taked() == 0 && this.durakGame.getDbLink().getDurakStatistics().get("durak_bribes_defeated") == 0) {
            this.durakGame.getDrawer().dialogLongTextSubDrawer.changeCurrentPage(2);
            this.durakGame.getDrawer().showDarkCurtain = true;
        } else if (this.durakGame.getRule("second_try") && this.durakGame.getDbLink().getInstructionFlag("second_try_instruction_flag")) {
            this.durakGame.getDbLink().turnInstructionFlagOff("second_try_instruction_flag");

            this.durakGame.getDrawer().dialogLongTextSubDrawer.changeCurrentPage(
                    this.durakGame.getDrawer().dialogLongTextSubDrawer.captions.indexOf(durakGame.getContext().getResources().getString(R.string.durak_instruction_second_try_caption))
            );
            this.durakGame.getDrawer().showDarkCurtain = true;
        } else if (this.durakGame.getRule("poker") && this.durakGame.getDbLink().getInstructionFlag("poker_instruction_flag")) {
            this.durakGame.getDbLink().turnInstructionFlagOff("poker_instruction_flag");

            this.durakGame.getDrawer().dialogLongTextSubDrawer.changeCurrentPage(
                    this.durakGame.getDrawer().dialogLongTextSubDrawer.captions.indexOf(durakGame.getContext().getResources().getString(R.string.durak_instruction_poker_caption))
            );
            this.durakGame.getDrawer().showDarkCurtain = true;
        }
    }

    @Override
    public void notifyAboutFirstTurn() {
        if (hasPairs() && hasPairsCounter <= 1 && durakGame.getDbLink().getInstructionFlag("poly_attack_instruction_flag")) {
            JudgeSayAction judgeSayAction = new JudgeSayAction(1000, DurakGame.JudgeSayEnum.MULTIPLE_ATTACK);
            judgeSayAction.execute();
            hasPairsCounter++;
        }

        // Page 1 opens while no bribe has been started this session or in stored statistics;
        // otherwise a rule instruction page may open once.
        if (durakGame.getDurakStatistics().getBribes_started() == 0 && durakGame.getDbLink().getDurakStatistics().get("durak_bribes_started") == 0) {
            durakGame.getDrawer().dialogLongTextSubDrawer.changeCurrentPage(1);
            durakGame.getDrawer().showDarkCurtain = true;
        } else if (durakGame.getRule("armenian") && durakGame.getDbLink().getInstructionFlag("armenian_instruction_flag")) {
            durakGame.getDbLink().turnInstructionFlagOff("armenian_instruction_flag");

            durakGame.getDrawer().dialogLongTextSubDrawer.changeCurrentPage(
                    durakGame.getDrawer().dialogLongTextSubDrawer.captions.indexOf(durakGame.getContext().getResources().getString(R.string.durak_instruction_armenian_caption))
            );
            durakGame.getDrawer().showDarkCurtain = true;
        } else if (durakGame.getRule("any_attack") && durakGame.getDbLink().getInstructionFlag("any_attack_instruction_flag")) {
            durakGame.getDbLink().turnInstructionFlagOff("any_attack_instruction_flag");

            durakGame.getDrawer().dialogLongTextSubDrawer.changeCurrentPage(
                    durakGame.getDrawer().dialogLongTextSubDrawer.captions.indexOf(durakGame.getContext().getResources().getString(R.string.durak_instruction_any_attack))
            );
            durakGame.getDrawer().showDarkCurtain = true;
        }
    }

    public void cancelJudgeSay() {
        if (judgeSayAction != null) {
            judgeSayAction.cancelTask();
        }
    }

    /**
     * Non-static inner class, so actionAction reaches the outer player's durakGame. The interval
     * goes to Action, e.g. 1000 or 3000.
     */
    public class JudgeSayAction extends Action {
        public DurakGame.JudgeSayEnum judgeSayEnum;

        public JudgeSayAction(int interval, DurakGame.JudgeSayEnum judgeSayEnum) {
            super(interval);
            this.judgeSayEnum = judgeSayEnum;
        }

        @Override
        protected void actionAction() {
            durakGame.judgeSay(judgeSayEnum);
        }

        @Override
        public Action copyForDelayedExecute() {
            return null;
        }
    }

    @Override
    public void notifyAboutEndTurnRequest() {
    }

    public int getBribesTaked() {
        if (bribesTaked == -1) {
            // The stored value is cast to int, and the result is cached for this object's
            // lifetime.
            bribesTaked = (int) durakGame.getDbLink().getDurakStatistics().get("durak_bribes_taked");
        }

        return bribesTaked;
    }

    public int getMatchesPlayed() {
        if (matchesPlayed == -1) {
            matchesPlayed = (int) durakGame.getDbLink().getDurakStatistics().get("durak_games_played");
        }

        return matchesPlayed;
    }
}
