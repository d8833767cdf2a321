/*
 * Pairs a Suit with a Bulk. They are built from two short strings, from a suit string plus a
 * numeric rank, or taken as existing objects.
 */
package com.zalrarex.android.cards_house.cards;

public class Card {
    private Suit suit;
    private Bulk bulk;

    public Card(String suitString, String bulkString) {
        suit = new Suit(suitString);
        bulk = new Bulk(bulkString);
    }

    public Card(String suitString, int bulk) {
        suit = new Suit(suitString);
        this.bulk = new Bulk(bulk);
    }

    public Card(Suit suit, Bulk bulk) {
        this.suit = suit;
        this.bulk = bulk;
    }


    public String getSuitString() {
        return suit.toString();
    }

    public Suit getSuit() {
        return suit;
    }

    public String getBulkString() {
        return bulk.toString();
    }

    public Bulk getBulk() {
        return bulk;
    }

    /**
     * Cards match when both short strings match, for example "h" and "10". hashCode combines the
     * suit and rank enum hashes, which correspond one to one with those strings.
     */
    @Override
    public boolean equals(Object other) {
        if ((other == null && this != null) || ! other.getClass().equals(this.getClass())) {
            return false;
        }
        return this.getBulkString().equals(((Card) other).getBulkString()) && this.getSuitString().equals(((Card) other).getSuitString());
    }

    @Override
    public int hashCode() {
        int result = suit.hashCode();
        result = result * 31 + bulk.hashCode();
        return result;
    }

    /**
     * Suit code, then rank code, separated by a space, for example "h 10" or "s a".
     */
    @Override
    public String toString() {
        return getSuitString() + " " + getBulkString();
    }
}
