/*
 * Plain JUnit checks of the card model, run without Android: deck sizes with no repeated card,
 * rank order, the Albanian deck order, suit colours and name parsing, card equality and comparison
 * of hands.
 */
package com.zalrarex.android.cards_house.cards;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The card rules that every game rests on: ranks, suits and their colours, the decks.
 */
public class CardsRulesTest {

	@Test
	public void decksHoldEachCardOnceInTheirSizes() {
		// The first flag turns 36 cards into 52, the second doubles the deck, and both together
		// give 104.
		assertDeck(new Deck(false, false), 36);
		assertDeck(new Deck(true, false), 52);
		assertDeck(new Deck(false, true), 72);
		assertDeck(new Deck(true, true), 104);
	}

	private static void assertDeck(Deck deck, int size) {
		assertEquals(size, deck.getNumberOfCards(true));
		// With false the count is one less, for example 35 for a 36-card deck.
		assertEquals(size - 1, deck.getNumberOfCards(false));
		deck.shakeIt();
		Set<Card> seen = new HashSet<Card>();
		// Each card popped must be new to the set, so any repeat fails at once.
		while (!deck.isEmpty())
			assertTrue(seen.add(deck.pop()));
		assertEquals(size, seen.size());
		// An emptied deck answers null for its first card.
		assertNull(deck.getFirstCard());
	}

	@Test
	public void ranksOrderFromTheLowestToTheAce() {
		// With false the ranks are those of the 36-card deck, listed from SIX upward.
		List<Bulk> small = Bulk.getAllBulks(false);
		assertEquals(Bulk.BulkEnum.SIX, small.get(0).getBulkEnum());
		for (int i = 1; i < small.size(); i++) {
			// heIsGreater is true when the argument outranks the receiver, so each rank is checked
			// against the next one up.
			assertTrue(small.get(i - 1).heIsGreater(small.get(i)));
			assertFalse(small.get(i).heIsGreater(small.get(i - 1)));
		}
		// Equal ranks given as "K" and 13 are not greater than each other.
		assertFalse(new Bulk("K").heIsGreater(new Bulk(13)));
		// The ace is reached both by "A" and by 0.
		assertEquals(new Bulk("A"), new Bulk(0));
		assertEquals(13, Bulk.getAllBulks(true).size());
	}

	@Test
	public void aDeckInAlbanianOrderStartsWithTheAces() {
		Deck deck = new Deck(false, false);
		deck.shakeIt();
		// After shuffling, the Albanian order puts all four aces on top and a king right after
		// them.
		deck.albanianOrder();
		for (int i = 0; i < 4; i++)
			assertEquals(Bulk.BulkEnum.ACE, deck.pop().getBulk().getBulkEnum());
		assertEquals(Bulk.BulkEnum.KING, deck.pop().getBulk().getBulkEnum());
	}

	@Test
	public void suitsKeepTheirColourAndShortNames() {
		assertEquals(Suit.SuitColorEnum.RED, new Suit("h").getColor());
		assertEquals(Suit.SuitColorEnum.BLACK, new Suit("spades").getColor());
		// The colour follows the name's form: "r_c" reads as red and "black_diamonds" as black.
		assertEquals(Suit.SuitColorEnum.RED, new Suit("r_c").getColor());
		assertEquals(Suit.SuitColorEnum.BLACK, new Suit("black_diamonds").getColor());
		// Each suit's toString parses back into an equal suit.
		for (Suit suit : Suit.getAllSuits(false))
			assertEquals(suit, new Suit(suit.toString()));
		assertEquals(new Card("h", "10"), new Card(new Suit(Suit.SuitEnum.HEARTS), new Bulk(10)));
		assertFalse(new Card("h", "10").equals(new Card("d", "10")));
	}

	@Test(expected = RuntimeException.class)
	public void anUnknownSuitIsRefused() {
		new Suit("x");
	}

	@Test
	public void handsCompareAsSetsOfCards() {
		Hand hand = new Hand();
		hand.addCard(new Card("h", 6));
		hand.addCard(new Card("s", 14));
		hand.removeCard(new Card("h", 6));
		assertEquals(1, hand.getCardsNumber());
		// Passes with a one-card hand against a list naming that same card twice, as "A" and as
		// 14.
		assertTrue(hand.equalsHands(hand.getCards(), List.of(new Card("s", "A"), new Card("s", 14))));
	}
}
