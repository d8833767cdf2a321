/*
 * Records a snapshot of the hands after each move and uses these snapshots to decide when a game
 * seems stuck in a draw. The game calls saveState once per move and refreshLastCardFromDeck when a
 * card is taken from the deck. When enough moves have passed since the last deck card, saveState
 * checks whether the total number of cards in hands has stayed the same over recent snapshots. If
 * so, it calls durakGame.looksLikeDraw.
 */
package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.List;

public class Scene {

    public DurakGame durakGame;
    /**
     * Counts saveState calls and is never reset, so it is the move number that the draw checks and
     * last_card_from_deck use.
     */
    int moves_count = 0;
    int limit_moves_count = 10; //for checking draw
    /**
     * Holds the value of moves_count at the last refreshLastCardFromDeck call; 0 means no card has
     * been recorded yet.
     */
    int last_card_from_deck = 0; //for checking draw
    /**
     * Grows by one snapshot per saveState call and is never trimmed.
     */
    List<SceneState> sceneStates = new ArrayList<>();

    public Scene(DurakGame durakGame) {
        this.durakGame = durakGame;
    }

    public void saveState() {
        // Counted before the check, so the check sees the new move number but not this move's
        // snapshot, which is added at the end of the method.
        moves_count++;
        //first check after each player will got cards
        if (moves_count > limit_moves_count && (moves_count % durakGame.getPlayersWheel().getPlayers().size() == 0)) {
            //at least 15 moves after last card from deck
            if (moves_count - last_card_from_deck > 15) {
                //check last 15 moves - maybe smth replicated
                if (allCardsInHandsTheSame(15)) {
                    // With 3 players and no deck card recorded, 12 passes the first two tests (12
                    // > 10 and 12 % 3 == 0) but 12 - 0 is not > 15, so the first real check comes
                    // at move 18.
                    durakGame.looksLikeDraw();
                }
            }
        }
        // The gamer's hand is always stored, even when the gamer is relaxing; only opponents are
        // filtered.
        Hand gamerHand = durakGame.getPlayersWheel().getGamer().getHand();
        List<Hand> opponentHands = new ArrayList<>();
        for (Player player : durakGame.getPlayersWheel().getOpponents()) {
            if (!player.isRelaxing()) {
                opponentHands.add(player.getHand());
            }
        }
        SceneState sceneState = new SceneState(gamerHand, opponentHands);
        sceneStates.add(sceneState);
    }

    /**
     * Compares only the totals from getCardsInHands, not the cards themselves, so hands with
     * different cards but equal totals count as the same. The list must not be empty, or get(size
     * - 1) throws. For numOfSaves 15 it compares the newest snapshot with the 14 before it and
     * returns false if fewer than 15 exist. A value of 1 or less returns true without comparing.
     */
    public boolean allCardsInHandsTheSame(int numOfSaves) {
        int etalonAmount = sceneStates.get(sceneStates.size() - 1).getCardsInHands();
        for (int i = 1; i < numOfSaves; i++) {
            if (sceneStates.size() - 1 - i < 0) {
                //not enough moves
                return false;
            } else {
                int currentAmount = sceneStates.get(sceneStates.size() - 1 - i).getCardsInHands();
                if (currentAmount != etalonAmount) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens a new 15-move wait before saveState may report a draw.
     */
    public void refreshLastCardFromDeck() {
        last_card_from_deck = moves_count;
    }

    /**
     * One move's snapshot of the gamer's hand and the hands of the non-relaxing opponents.
     */
    public class SceneState {
        private Hand gamerHand;
        private List<Hand> opponentsHands;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SceneState that = (SceneState) o;

            // Opponent hands are compared as lists, so their order matters, and each Hand is
            // compared with its own equals.
            if (gamerHand != null ? !gamerHand.equals(that.gamerHand) : that.gamerHand != null)
                return false;
            if (opponentsHands != null ? !opponentsHands.equals(that.opponentsHands) : that.opponentsHands != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = gamerHand != null ? gamerHand.hashCode() : 0;
            result = 31 * result + (opponentsHands != null ? opponentsHands.hashCode() : 0);
            return result;
        }

        /**
         * Stores new Hand objects filled from the given hands rather than the players' own Hand
         * objects.
         */
        public SceneState(Hand gamerHand, List<Hand> opponentsHands) {
            this.gamerHand = copyHand(gamerHand);

            this.opponentsHands = new ArrayList<>();
            for (Hand hand : opponentsHands) {
                this.opponentsHands.add(copyHand(hand));
            }
        }

        /**
         * Adds each card of the given hand, in order, to a new empty Hand.
         */
        public Hand copyHand(Hand hand) {
            Hand newHand = new Hand();
            for (Card card : hand.getCards()) {
                newHand.addCard(card);
            }
            return newHand;
        }

        public int getCardsInHands() {
            int result = 0;
            result += gamerHand.getCardsNumber();
            for (Hand hand : opponentsHands) {
                result += hand.getCardsNumber();
            }
            return result;
        }
    }
}
