/*
 * Holds an ordered list of cards with index 0 as the top, which is where pop, getFirstCard and
 * insertFirstCard work. The constructor generates the cards once. shakeIt or albanianOrder then
 * reorder them, and pop or remove take them out.
 */
package com.zalrarex.android.cards_house.cards;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Deck {
    private List<Card> cards;

    public Deck(boolean full, boolean big) {
        cards = generateDeck(full, big);
    }

    /**
     * Suits form the outer loop, so cards come grouped by suit in ascending rank. big selects all
     * eight suits, otherwise four; full selects 13 ranks, otherwise 9. That gives 36, 52, 72 or
     * 104 cards.
     */
    private List<Card> generateDeck(boolean full, boolean big) {
        List<Card> deck = new ArrayList<Card>();
        List<Suit> suits = Suit.getAllSuits(big ? false : true);
        for(Suit suit : suits) {
            List<Bulk> bulks = Bulk.getAllBulks(full);
            for (Bulk bulk : bulks) {
                deck.add(new Card(suit, bulk));
            }
        }
        return deck;
    }

    /**
     * Removes and returns the top card. On an empty deck, get(0) throws IndexOutOfBoundsException.
     */
    public Card pop() {
        Card card = cards.get(0);
        cards.remove(0);
        return card;
    }

    /**
     * With withLast false, the count leaves out one card; for example, 36 cards give 35.
     */
    public int getNumberOfCards(boolean withLast) {
        if (withLast) {
            return cards.size();
        } else {
            return cards.size() - 1;
        }
    }

    public void addCard(Card card) {
        cards.add(card);
    }

    /**
     * Replaces the top card instead of shifting the others down, so the count is unchanged. The
     * deck must not be empty.
     */
    public void insertFirstCard(Card card) {
        cards.set(0, card);
    }

    /**
     * Each of the 2000 steps moves a randomly chosen card to the bottom. The card is appended
     * first and then removed by index, and the index still points at the original because the
     * append went past it. The deck must not be empty, because nextInt(0) throws.
     */
    public void shakeIt() {
        Random rand = new Random();
        for (int i = 0; i < 2000; i++) {
            int ind = rand.nextInt(cards.size());
            addCard(cards.get(ind));
            cards.remove(ind);
        }
    }

    /**
     * Bubble sort by getInt into descending rank, repeating passes until one makes no swap. Only
     * strictly smaller ranks are swapped, so cards of equal rank keep their relative order.
     */
    public void albanianOrder() {
        boolean fl = true;
        while(fl) {
            fl = false;
            for (int i = 0; i < cards.size() - 1; i++) {
                if (cards.get(i).getBulk().getInt() < cards.get(i+1).getBulk().getInt()) {
                    Card tmp = cards.get(i);
                    cards.set(i, cards.get(i + 1));
                    cards.set(i+1, tmp);
                    fl = true;
                }
            }
        }
    }

    public boolean isEmpty() {
        return cards.size() == 0;
    }

    /**
     * Removes the first card that is equal by Card.equals, which need not be the same object.
     */
    public void remove(Card card) {
        cards.remove(card);
    }

    public boolean contains(Card card) {
        return cards.contains(card);
    }

    public Card getFirstCard() {
        return cards.size() > 0 ? cards.get(0) : null;
    }
}
