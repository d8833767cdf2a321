/*
 * Exercises the durak Table through a DurakTable. The first test lays two attack cards in their
 * own Zwei pairs and beats each one with a card that overlaps the other pair's attack card. It
 * then checks that checkSigning returns within five seconds on a worker thread. The second test
 * deals fixed hands, sets the ruff card and puts a known card on top of the deck. It lets granny
 * think, then counts the pairs whose defence card is that deck card.
 */
package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.cards.Zwei;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.zalrarex.android.cards_house.durak.DurakTable.card;
import static com.zalrarex.android.cards_house.durak.DurakTable.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The cards on the table: which lies over which, and what a card from the deck covers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class TableTest {

	@After
	public void closeTables() {
		// JUnit runs this after every test, passed or failed, so each test starts without the
		// tables of the one before.
		DurakTable.closeAll();
	}

	@Test
	public void twoCoversLyingOnEachOthersAttackCardsAreOrderedOnce() throws Exception {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"));
		table.start(true);
		Table cards = table.game.getTable();
		// The second attack card is placed this far to the right of the first, at the same height.
		// The distance is three times the first entry of getCardSizes.
		int step = table.game.getCoordsBox().getCardSizes().get(0) * 3;
		CardCoordinate firstAttack = new CardCoordinate(card("c 7"), 100, 100);
		CardCoordinate secondAttack = new CardCoordinate(card("s 7"), 100 + step, 100);
		// Each attack card gets its own Zwei pair and is also added to the table's cards before
		// any cover is laid.
		for (CardCoordinate attack : Arrays.asList(firstAttack, secondAttack)) {
			cards.getZweis().add(new Zwei(attack));
			cards.addCard(attack);
		}
		// Each cover lies one pixel into the other pair's attack card, over its corner sign.
		cards.beat(new CardCoordinate(card("c 8"), 101 + step, 101), firstAttack, table.wheel.getGamer());
		cards.beat(new CardCoordinate(card("s 8"), 101, 101), secondAttack, table.wheel.getGamer());

		// checkSigning runs on a daemon thread, so a loop that never ends cannot keep the JVM
		// alive after the test. join waits at most 5000 ms, and isAlive then tells whether the
		// call returned.
		Thread ordering = new Thread(cards::checkSigning);
		ordering.setDaemon(true);
		ordering.start();
		ordering.join(5000);
		assertFalse("the ordering ends", ordering.isAlive());
	}

	@Test
	public void aSecondTryCoversOneAttackCardWithTheCardFromTheDeck() {
		// Unlike the first test, this table also gets the strings ruff and second_try, and starts
		// with false.
		DurakTable table = new DurakTable("granny", Arrays.asList("granny"), "ruff", "second_try");
		// The seven of clubs and the seven of spades are the attack cards; the sixes dealt next
		// cannot beat them.
		table.deal("gamer", "c 7", "s 7", "d 9");
		table.deal("Granny", "c 6", "s 6");
		table.start(false);
		table.game.getTable().setRuffCard(card("h 10"));
		// The heart ace goes first in the deck, so the card counted below is known in advance.
		table.game.getTable().getDeck().insertFirstCard(card("h A"));

		table.gamerAttacks("c 7");
		table.gamerAttacks("s 7");
		// Granny can cover neither, so after her thought the deck's top card is tried.
		idle(6000);

		int coveredByTheDeckCard = 0;
		for (Zwei pair : table.game.getTable().getZweis()) {
			if (card("h A").equals(pair.getDefenceCard())) {
				coveredByTheDeckCard++;
			}
		}
		// Exactly one: the deck card covers one of the two attacks, not none and not both.
		assertEquals(1, coveredByTheDeckCard);
	}
}
