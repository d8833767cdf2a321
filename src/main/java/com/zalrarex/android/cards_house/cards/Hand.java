/*
 * Keeps a player's cards in a synchronized list and compares hands as sets, ignoring order and
 * duplicates.
 */
package com.zalrarex.android.cards_house.cards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class Hand {
    /**
     * getCards returns this very list, so callers can change the hand through it.
     */
    private List<Card> cards = Collections.synchronizedList(new ArrayList<Card>());


    public Hand(List<Card> cards) {
        for (Card card : cards) {
            this.addCard(card);
        }
    }

    public Hand() {}

    public void addCard(Card card) {
        cards.add(card);
    }

    public void removeCard(Card card) {
        cards.remove(card);
    }

    /**
     * remove(Object) drops the first equal card, which is the one at index 0, so the loop empties
     * the list one card at a time.
     */
    public void clearHand() {
        while(cards.size() > 0) {
            cards.remove(cards.get(0));
        }
    }

    public List<Card> getCards() {
        return cards;
    }

    public int getCardsNumber() {
        return cards.size();
    }

    public Card getCard(int i) {
        return cards.get(i);
    }

    /**
     * Compares as sets, so [h 6, s 7] equals [s 7, h 6], and [h 6, h 6] equals [h 6]. It relies on
     * Card.equals and Card.hashCode.
     */
    public boolean equalsHands(List<Card> firstHand, List<Card> secondHand) {
        HashSet<Card> hs = new HashSet<>();
        for (Card card: firstHand) {
            hs.add(card);
        }
        HashSet<Card> ch = new HashSet<>();
        for (Card card: secondHand) {
            ch.add(card);
        }
        return hs.equals(ch);
    }
    @Override
    public String toString() {
        String result = new String();
        for (Card card: cards) {
            result += " " + card.toString() + " ";
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Hand hand = (Hand) o;

        return cards != null ? equalsHands(cards, hand.cards) : hand.cards == null;
    }

    /**
     * Hashes the same set that equals compares, so equal hands hash alike.
     */
    @Override
    public int hashCode() {
        return cards != null ? new HashSet<Card>(cards).hashCode() : 0;
    }
}
