/*
 * Holds the state of the Durak table: the attack–defence pairs (Zwei), the display order of placed
 * cards (timeVector), the bulk of each placed card, the deck and the trump cards. The constructor
 * builds and shuffles the deck according to the game's rules. Attacks go in through addAttack and
 * defences through beat; both add to timeVector and currentBulks through addCard, and beat then
 * sorts timeVector by x. clearTable empties the pairs for the next round but keeps the deck. The
 * two reshuffle methods take trump cards out of the deck, shuffle, then put them back, so the
 * shuffle never moves them.
 */
package com.zalrarex.android.cards_house.durak;

import android.os.AsyncTask;

import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Deck;
import com.zalrarex.android.cards_house.cards.Zwei;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Table {

    /**
     * Created only when DOUBLE_RUFF is on; otherwise it stays null, and every method that reads it
     * directly fails.
     */
    public HashMap<Player, Card> playersRuffs; //double ruff
    /**
     * Set to false only by addChippedCardsAndshakeWithoutRuffs when the trump card is no longer in
     * the deck; the shown code never sets it back to true.
     */
    boolean containsRuffCard = true;
    /**
     * The per-player trump cards that are still in the deck; addToPlayersRuffs appends to it, and
     * addChippedCardsAndshakeWithoutRuffs rebuilds it.
     */
    List<Card> containingRuffCards = new ArrayList<>();

    private List<Zwei> table;
    private List<CardCoordinate> timeVector;
    //it's only to show attack and defence cards sequence, it's NOT getUncovered + getCovered
    private List<Bulk> currentBulks;

    private Deck deck;
    /**
     * Starts at the game's hand size; checkMaxCards lowers it once the deck is empty.
     */
    private int maxCards; //can be less than max cards in hand if deck is empty and defender has fewer cards

    public Card ruffCard; //card for trump suit
    private DurakGame durakGame;

    private CardCoordinate viewedCard;

    public Table(DurakGame durakGame) {
        this.durakGame = durakGame;
        table = new ArrayList<Zwei>();
        timeVector = Collections.synchronizedList(new ArrayList<CardCoordinate>());
        currentBulks = new ArrayList<Bulk>();
        // Under DOUBLE_RUFF each player has their own trump card, kept in this map.
        if (durakGame.getRule(Rules.DOUBLE_RUFF)) {
            playersRuffs = new HashMap<Player, Card>();
        }

        deck = new Deck(durakGame.getRule(Rules.FULL_DECK), durakGame.getRule(Rules.BIG));

        // Moves every card of a second deck into the first, so the deck holds two copies of each
        // card.
        if (durakGame.getRule(Rules.DOUBLE)) {
            Deck newDeck = new Deck(durakGame.getRule(Rules.FULL_DECK), durakGame.getRule(Rules.BIG));
            while (newDeck.getNumberOfCards(true) > 0) {
                Card card = newDeck.pop();
                deck.addCard(card);
            }
        }

        // The shuffle comes first, so albanianOrder works on the shuffled deck.
        deck.shakeIt();
        if (durakGame.getRule(Rules.ALBANIAN)) {
            deck.albanianOrder();
        }

        maxCards = durakGame.getMaxCardsInHand();
    }

    @Override
    public String toString() {
        String str = "";
        for (Zwei zwei : table) {
            str += zwei.toString() + "   ";
        }
        return str;
    }

    public void clearLighting() {
        for (int i = 0; i < timeVector.size(); i++) {
            timeVector.get(i).signUnlight();
        }
    }


    /**
     * Repeats full passes until one makes no move. A defence card i that overlaps attack card j (i
     * != j) must come earlier in timeVector. When it doesn't, and j's defence card does not overlap
     * i's attack card, j's attack card is moved to just after it, and j's defence card to just
     * after that.
     */
    public void checkSigning() {
        boolean wasSwap = true;
        //check signing for each card
        while (wasSwap) {
            // Any move changes positions in timeVector, so the whole pass is run again until one
            // makes no move.
            wasSwap = false;
            for (int i = 0; i < getZweis().size(); i++) {
                for (int j = 0; j < getZweis().size(); j++) {
                    if (getZweis().get(i).getDefenceCardCoord() != null) {
                        if (durakGame.getCoordsBox().signIntersection(getZweis().get(i).getDefenceCardCoord(), getZweis().get(j).getAttackCardCoord())) {
                            // Pairs that overlap each other in both directions are skipped: either
                            // order breaks the rule for one of them, so moving them would never
                            // stop.
                            if (i != j && !(getZweis().get(j).getDefenceCardCoord() != null && durakGame.getCoordsBox().signIntersection(getZweis().get(j).getDefenceCardCoord(), getZweis().get(i).getAttackCardCoord()))) {
                                if (timeVector.indexOf(getZweis().get(i).getDefenceCardCoord()) > timeVector.indexOf(getZweis().get(j).getAttackCardCoord())) {
                                    //swap
                                    //attack card
                                    CardCoordinate temp = getZweis().get(j).getAttackCardCoord();
                                    timeVector.remove(getZweis().get(j).getAttackCardCoord());
                                    // The index is looked up again after the removal, because
                                    // removing j's card can shift i's defence card one place to
                                    // the left.
                                    timeVector.add(timeVector.indexOf(getZweis().get(i).getDefenceCardCoord()) + 1, temp);
                                    //defence card
                                    if (getZweis().get(j).getDefenceCardCoord() != null) {
                                        CardCoordinate defenceTemp = getZweis().get(j).getDefenceCardCoord();
                                        timeVector.remove(getZweis().get(j).getDefenceCardCoord());
                                        // j's defence card goes right after j's attack card, which
                                        // keeps the pair next to each other.
                                        timeVector.add(timeVector.indexOf(temp) + 1, defenceTemp);
                                    }
                                    wasSwap = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the lists instead of clearing them, so a list obtained earlier from getTimeVector,
     * getZweis or getCurrentBulks keeps its old contents. The deck, maxCards and trump state are
     * not touched.
     */
    public void clearTable() {
        table = new ArrayList<Zwei>();
        timeVector = Collections.synchronizedList(new ArrayList<CardCoordinate>());
        currentBulks = new ArrayList<Bulk>();
    }

    /**
     * Removes only the first matching card from timeVector; the pairs and currentBulks stay as
     * they are.
     */
    public void removeCard(Card card) {
        for (CardCoordinate cardCoordinate : timeVector) {
            if (cardCoordinate.getCard().equals(card)) {
                timeVector.remove(cardCoordinate);
                // Stopping right after the removal avoids continuing the for-each over a list that
                // has just been changed, which would throw ConcurrentModificationException.
                break;
            }
        }
    }

    /**
     * Has an effect only while the deck is empty. Example: with a hand size of 6 and a defender
     * holding 4 cards, maxCards becomes 4; with 7 cards it is reset to 6.
     */
    public void checkMaxCards() {
        if (deck.isEmpty()) {
            if (durakGame.getPlayersWheel().getDefending().getCardsNumber() < durakGame.getMaxCardsInHand()) {
                maxCards = durakGame.getPlayersWheel().getDefending().getCardsNumber();
            } else {
                maxCards = durakGame.getMaxCardsInHand();
            }
        }
    }

    /**
     * True once the number of pairs reaches or passes the table's max; with maxCards 6, five pairs
     * gives false and six gives true.
     */
    public boolean isFull() {
        boolean result = true;
        if (getZweis().size() < durakGame.getTable().getMaxCards()) {
            //продолжаем добавлять
            result = false;
        } else if (getZweis().size() == durakGame.getTable().getMaxCards()) {
            //так это одно и тоже
        }
        return result;
    }

    /**
     * Returns the attack-card coordinates of pairs not yet beaten, in the order the pairs were
     * added.
     */
    public List<CardCoordinate> getUncovered() {
        List<CardCoordinate> cardCoords = new ArrayList<CardCoordinate>();
        for (Zwei zwei : table) {
            if (!zwei.isBeated()) {
                cardCoords.add(zwei.getAttackCardCoord());
            }
        }
        return cardCoords;
    }

    public List<CardCoordinate> getCovered() {
        List<CardCoordinate> cardCoords = new ArrayList<CardCoordinate>();
        for (Zwei zwei : table) {
            if (zwei.isBeated()) {
                cardCoords.add(zwei.getAttackCardCoord());
            }
        }
        return cardCoords;
    }

    /**
     * Looks at the table first, then at cards still being animated, and returns an animated card's
     * final coordinate. Throws if the card is in neither place.
     */
    public CardCoordinate getUncoveredByCard(Card card) {
        for (CardCoordinate cardCoordinate : getUncovered()) {
            if (cardCoordinate.getCard().equals(card)) {
                return cardCoordinate;
            }
        }
        for (AnimatedCard animatedCard : durakGame.getAnimator().getAnimatedCards()) {
            if (animatedCard.getCardCoordinate().getCard().equals(card)) {
                CardCoordinate cardCoordinate = animatedCard.getFinalCardCoordinate();
                return cardCoordinate;
            }
        }
        throw new RuntimeException("Cant find card " + card + " in " + getUncovered().toString());
    }

    /**
     * Matches the first coordinate whose card is equal to the one given; throws rather than
     * returning null.
     */
    public CardCoordinate getFromTimeVector(Card card) {
        for (CardCoordinate cardCoordinate : timeVector) {
            if (cardCoordinate.getCard().equals(card)) {
                return cardCoordinate;
            }
        }
        throw new RuntimeException("Не нашел карты " + card + " в timeVector");
    }

    public List<CardCoordinate> getTimeVector() {
        return timeVector;
    }

    public List<Zwei> getZweis() {
        return table;
    }

    public List<Bulk> getCurrentBulks() {
        return currentBulks;
    }

    public Deck getDeck() {
        return deck;
    }

    /**
     * RUFF is checked before DOUBLE_RUFF, so if both are on, the shared trump card wins. With
     * neither, it returns null.
     */
    public Card getRuffCard(Player player) {
        if (durakGame.getRule(Rules.RUFF)) {
            return ruffCard;
        } else if (durakGame.getRule(Rules.DOUBLE_RUFF)) {
            return playersRuffs.get(player);
        } else {
            return null;
        }
    }

    public int getContainingRuffCardsNumber() {
        return containingRuffCards.size();
    }

    /**
     * Takes the trump cards out of the deck, adds the chipped cards, shuffles, and then puts back
     * only the trump cards that were in the deck before. Example under RUFF: if the trump card had
     * already been drawn, containsRuffCard becomes false and it is not put back.
     */
    public void addChippedCardsAndshakeWithoutRuffs(List<Card> chippedCards) {
        if (durakGame.getRule(Rules.JAPANESE) && !durakGame.getRule(Rules.JAPANESE_RUFF)) {
            //the japanese ruff card is no card of the deck
        } else if (durakGame.getRule(Rules.RUFF)) {
            if (!getDeck().contains(ruffCard)) {
                containsRuffCard = false;
            }
            getDeck().remove(ruffCard);
        } else if (durakGame.getRule(Rules.DOUBLE_RUFF)) { //double ruff
            // Rebuilt from scratch so it lists only the players' trump cards found in the deck
            // right now.
            containingRuffCards = new ArrayList<Card>();
            for (Card card : getPlayersRuffs().values()) {
                if (getDeck().contains(card)) {
                    containingRuffCards.add(card);
                }
                getDeck().remove(card);
            }
        }
        // A null list means there are no chipped cards; the method still shuffles and puts the
        // trump cards back.
        if (chippedCards != null) {
            for (Card card : chippedCards) {
                deck.addCard(card);
            }
        }

        // The trump cards are out of the deck during the shuffle, so they are added back after it
        // and are not mixed in.
        getDeck().shakeIt();


        // JAPANESE without JAPANESE_RUFF has no trump card in the deck to put back.
        if (durakGame.getRule(Rules.JAPANESE) && !durakGame.getRule(Rules.JAPANESE_RUFF)) {
            //no ruff card in deck
        } else {
            if (durakGame.getRule(Rules.RUFF)) {
                if (containsRuffCard) {
                    getDeck().addCard(ruffCard);
                }
            } else if (durakGame.getRule(Rules.DOUBLE_RUFF)) { //double ruff
                for (Card card : containingRuffCards) {
                    getDeck().addCard(card);
                }
            }
        }
    }

    public boolean getContainsRuffCard() {
        return containsRuffCard;
    }

    /**
     * Same remove–shuffle–restore order as addChippedCardsAndshakeWithoutRuffs, but it puts back
     * the trump card, or every player's trump card, whether or not they were in the deck before.
     */
    public void addCardsAndshakeWithoutRuffs(List<Card> additionCards) {
        if (durakGame.getRule(Rules.JAPANESE) && !durakGame.getRule(Rules.JAPANESE_RUFF)) {
            //the japanese ruff card is no card of the deck
        } else if (durakGame.getRule(Rules.RUFF)) {
            getDeck().remove(ruffCard);
        } else if (durakGame.getRule(Rules.DOUBLE_RUFF)) { //double ruff
            for (Card card : getPlayersRuffs().values()) {
                getDeck().remove(card);
            }
        }
        if (additionCards != null) {
            for (Card card : additionCards) {
                deck.addCard(card);
            }
        }

        getDeck().shakeIt();


        if (durakGame.getRule(Rules.JAPANESE) && !durakGame.getRule(Rules.JAPANESE_RUFF)) {
            //no ruff card in deck
        } else {
            if (durakGame.getRule(Rules.RUFF)) {
                getDeck().addCard(ruffCard);
            } else if (durakGame.getRule(Rules.DOUBLE_RUFF)) { //double ruff
                // Looks up every player in playersRuffs, so under DOUBLE_RUFF each player is
                // expected to have an entry.
                for (Player player : durakGame.getPlayersWheel().getPlayers()) {
                    getDeck().addCard(getPlayersRuffs().get(player));
                }
            }
        }
    }



    public int getMaxCards() {
        return maxCards;
    }

    public void setRuffCard(Card ruffCard) {
        this.ruffCard = ruffCard;
    }


    /**
     * Skips a null coordinate or a coordinate without a card, so timeVector and currentBulks
     * always grow together.
     */
    public void addCard(CardCoordinate cardCoordinate) {
        if (cardCoordinate != null) {
            if (cardCoordinate.getCard() != null) {
                timeVector.add(cardCoordinate);
                currentBulks.add(cardCoordinate.getCard().getBulk());
            }
        }
    }


    /**
     * The pair stores the card's final coordinate, while timeVector gets its current, animated
     * coordinate.
     */
    public void addAttack(AnimatedCard animCard) {
        table.add(new Zwei(animCard.getFinalCardCoordinate()));
        addCard(animCard.getCardCoordinate());
    }

    /**
     * Compares with the final coordinate, because that is what addAttack stores in the pair.
     */
    public boolean isCardAttacking(AnimatedCard animatedCard) {
        for (Zwei zwei : getZweis()) {
            if (zwei.getAttackCardCoord().equals(animatedCard.getFinalCardCoordinate())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no pair has this attack coordinate.
     */
    public Zwei getZweiByAttackCard(CardCoordinate attackCardCoord) {
        Zwei zwei = null;
        for (int i = 0; i < table.size(); i++) {
            zwei = table.get(i);
            if (zwei.getAttackCardCoord().equals(attackCardCoord)) {
                return zwei;
            }
        }
        return null;
    }

    /**
     * If no pair matches the attack card, nothing is added, not even to timeVector.
     */
    public void beat(CardCoordinate defenceCard, CardCoordinate attackCard, Player defendingPlayer) {
        Zwei defencedZwei = getZweiByAttackCard(attackCard);
        if (defencedZwei != null) {
            defencedZwei.defence(defenceCard);
            addCard(defenceCard);
            reorderTimeVector();
        }
    }

    /**
     * Rebuilds timeVector sorted by x, smallest first, by repeatedly taking the smallest remaining
     * x. Example: xs 30, 10, 20 come out as 10, 20, 30. The comparison is strict, so of two cards
     * with the same x, the earlier one stays first.
     */
    public void reorderTimeVector() {
        try {
            List<CardCoordinate> cloneOfTimeVector = new ArrayList<CardCoordinate>();
            for (int i = 0; i < timeVector.size(); i++) {
                cloneOfTimeVector.add(timeVector.get(i));
            }

            // A new list is used instead of clearing the old one, so earlier references to
            // timeVector keep the old order.
            timeVector = Collections.synchronizedList(new ArrayList<CardCoordinate>());

            while (cloneOfTimeVector.size() > 0) {
                if (cloneOfTimeVector.size() == 1) {
                    timeVector.add(cloneOfTimeVector.get(0));
                    cloneOfTimeVector.remove(0);
                } else {
                    CardCoordinate etalonCardCoordinate = cloneOfTimeVector.get(0);
                    for (int i = 1; i < cloneOfTimeVector.size(); i++) {
                        if (cloneOfTimeVector.get(i).getX() < etalonCardCoordinate.getX()) {
                            etalonCardCoordinate = cloneOfTimeVector.get(i);
                        }
                    }
                    timeVector.add(etalonCardCoordinate);
                    cloneOfTimeVector.remove(etalonCardCoordinate);
                }
            }
        } catch (IndexOutOfBoundsException e) {

        }
    }

    /**
     * viewedCard is set before the task is created, because the task copies viewedCard into
     * taskCard when it is built.
     */
    public void viewCard(CardCoordinate viewCard) {
        viewedCard = viewCard;
        ViewCardAsyncTask viewCardAsyncTask = new ViewCardAsyncTask(TimeConsts.DURAK_VIEW_CARD_ACTION);
        viewCardAsyncTask.execute();
    }

    public CardCoordinate getViewedCard() {
        return viewedCard;
    }

    /**
     * Waits for the interval on a background thread, then clears viewedCard in onPostExecute.
     */
    public class ViewCardAsyncTask extends AsyncTask<String, Integer, Long> {
        private int interval;
        private CardCoordinate taskCard = viewedCard;

        public ViewCardAsyncTask(int interval) {
            this.interval = interval;
        }

        @Override
        protected Long doInBackground(String... strings) {
            long totalSize = 0;
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
            }
            return totalSize;
        }

        @Override
        protected void onPostExecute(Long result) {
            // Clears the card only if no later viewCard call has replaced it, so an older timer
            // never hides a newer card.
            if (viewedCard == taskCard) {
                viewedCard = null;
            }
        }
    }

    /**
     * Under PART_TRANSFER, at least one uncovered card is needed, and all uncovered cards must
     * share one bulk; beaten pairs are ignored. Otherwise the table must be non-empty, no pair may
     * be beaten, and all attack cards must share one bulk. Example without PART_TRANSFER: two
     * unbeaten sevens give true; beating one of them gives false.
     */
    public boolean isTransferAllowed() {
        if (durakGame.getRule(Rules.PART_TRANSFER)) {
            if (getUncovered().size() == 0) {
                return false;
            }
            if (getUncovered().size() == 1) {
                return true;
            }
            //bulks must be equal
            Bulk etalonBulk = getUncovered().get(0).getCard().getBulk();
            for (CardCoordinate cardCoordinate : getUncovered()) {
                if (!cardCoordinate.getCard().getBulk().equals(etalonBulk)) {
                    return false;
                }
            }
            return true;
        } else {
            if (table.size() > 0) {
                Bulk etalonBulk = table.get(0).getAttackCard().getBulk();
                for (int i = 0; i < table.size(); i++) {
                    if (table.get(i).isBeated()) {
                        return false;
                    }
                    if (!table.get(i).getAttackCard().getBulk().equals(etalonBulk)) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }
    /**
     * Call only when isTransferAllowed is true, or this throws. It returns the bulk of the first
     * card, which that check has made the same for all of them.
     */
    public Bulk getTransferBulk() {
        if (!isTransferAllowed()) {
            throw new RuntimeException("getTransferBulk хотя transferNotAllowed");
        }
        if (durakGame.getRule(Rules.PART_TRANSFER)) {
            return getUncovered().get(0).getCard().getBulk();
        } else {
            return table.get(0).getAttackCard().getBulk();
        }
    }

    /**
     * Needs DOUBLE_RUFF, since playersRuffs is null otherwise. Adding the same player again
     * replaces their map entry but appends the card to containingRuffCards once more.
     */
    public void addToPlayersRuffs(Player player, Card card) {
        playersRuffs.put(player, card);
        containingRuffCards.add(card);
    }

    public HashMap<Player, Card> getPlayersRuffs() {
        return playersRuffs;
    }

    /**
     * Returns the first player whose trump card is equal to the given one, and throws if there is
     * none.
     */
    public Player getPlayerByRuffCard(Card ruffCard) {
        for (Player player : playersRuffs.keySet()) {
            if (playersRuffs.get(player).equals(ruffCard)) {
                return player;
            }
        }
        throw new RuntimeException("No player found for " + ruffCard.toString());
    }

    public void setMaxCards(int maxCards) {
        this.maxCards = maxCards;
    }

    /**
     * Returns false as soon as another player who is not relaxing holds maxCards or fewer. With
     * maxCards 6, an opponent with 7 cards passes and one with 6 fails.
     */
    public boolean isEveryEnemyHasOvercard(Player attackPlayer) {
        for (Player player : durakGame.getPlayersWheel().getPlayers()) {
            if (!player.equals(attackPlayer)) {
                if (player.getCardsNumber() <= maxCards) {
                    if (!player.isRelaxing()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Like getUncoveredByCard but without the fallback to animated cards, so a card still in
     * flight is not found.
     */
    public CardCoordinate getAttackCardCoordinate(Card card) {
        for (CardCoordinate cardCoordinate : getUncovered()) {
            if (cardCoordinate.getCard().equals(card)) {
                return cardCoordinate;
            }
        }
        throw new RuntimeException("Не могу найти на столе attackCardCoordinate "+card);
    }

    public CardCoordinate getFromTimeVectorByCard(Card card) {
        for (CardCoordinate cardCoordinate : timeVector) {
            if (cardCoordinate.getCard().equals(card)) {
                return cardCoordinate;
            }
        }
        throw new RuntimeException("Не могу найти такую карту в timeVector "+card.toString());
    }
}
