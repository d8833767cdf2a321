/*
 * Checks Judge.checkBeaten under the Durak rule variants, each on a fresh one-opponent table whose
 * takeover has ended, so the judge is in place. The judge helper fixes a hearts trump whenever
 * "ruff" is on without "japanese". The beats helper turns its defence-then-attack arguments into
 * the judge's attack-then-defence order. Tests that need per-player trumps or the deck build their
 * own table.
 */
package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.zalrarex.android.cards_house.durak.DurakTable.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Covering a card under the rule variants, with the judge the game sets up at the end of the
 * takeover.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class JudgeTest {

	@After
	public void closeTables() {
		DurakTable.closeAll();
	}

	private Judge judge(String... rules) {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"), rules);
		table.start(false);
		// The ten of hearts replaces the dealt ruff card, so every test using this helper with
		// "ruff" has hearts as trumps. Under "japanese" the trump is left as the game sets it.
		if (table.game.getRule("ruff") && !table.game.getRule("japanese")) {
			table.game.getTable().setRuffCard(card("h 10"));
		}
		return table.game.getJudge();
	}

	private static boolean beats(Judge judge, String defence, String attack) {
		// For example, beats(judge, "c 7", "c 6") calls checkBeaten(six of clubs, seven of clubs)
		// and asks whether the seven covers the six.
		return judge.checkBeaten(card(attack), card(defence));
	}

	@Test
	public void withoutTrumpsOnlyAHigherCardOfTheSuitCovers() {
		Judge judge = judge();
		assertTrue(beats(judge, "c 7", "c 6"));
		assertFalse(beats(judge, "c 6", "c 7"));
		assertFalse(beats(judge, "s A", "c 6"));
		assertFalse(beats(judge, "c 6", "c 6"));
		// A null attack card is accepted and yields false.
		assertFalse(judge.checkBeaten(null, card("c 7")));
	}

	@Test
	public void aTrumpCoversAnyOtherSuitButNotAHigherTrump() {
		Judge judge = judge("ruff");
		assertTrue(beats(judge, "h 6", "s A"));
		assertFalse(beats(judge, "s A", "h 6"));
		assertTrue(beats(judge, "h 7", "h 6"));
		assertFalse(beats(judge, "h 6", "h 7"));
	}

	@Test
	public void underDoubleRuffTheDefendersOwnTrumpCounts() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"), "double_ruff");
		table.start(false);
		// The gamer lost the last game, so granny attacks and the gamer defends.
		table.game.getTable().getPlayersRuffs().put(table.wheel.getGamer(), card("h 10"));
		table.game.getTable().getPlayersRuffs().put(table.player("Granny"), card("s 10"));
		Judge judge = table.game.getJudge();
		// The gamer defends with hearts as its own trump, so the heart six covers the spade ace.
		// The spade six fails on the club ace even though spades are Granny's trump.
		assertTrue(beats(judge, "h 6", "s A"));
		assertFalse(beats(judge, "s 6", "c A"));
	}

	@Test
	public void theJapaneseTrumpIsDiamonds() {
		Judge judge = judge("ruff", "japanese");
		assertTrue(beats(judge, "d 6", "c A"));
		assertFalse(beats(judge, "c A", "d 6"));
	}

	@Test
	public void theJapaneseTrumpTakesNoCardOutOfTheDeckOnChipping() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"), "ruff", "japanese", "chipping");
		table.start(false);
		Table cards = table.game.getTable();
		// Both clubs are taken out first, so putting them back must give exactly left + 2. A trump
		// drawn out of the deck during the shake would make the count fall short.
		cards.getDeck().remove(card("c 6"));
		cards.getDeck().remove(card("c 7"));
		int left = cards.getDeck().getNumberOfCards(true);

		cards.addChippedCardsAndshakeWithoutRuffs(Arrays.asList(card("c 6"), card("c 7")));

		assertEquals(left + 2, cards.getDeck().getNumberOfCards(true));
		// The diamond ace, a trump under "japanese", still lies in the deck.
		assertTrue(cards.getDeck().contains(card("d A")));
	}

	@Test
	public void rulesThatChangeTheRanks() {
		Judge judge = judge("doublen");
		// Under "doublen" a card covers its equal of the same suit, which the test without rules
		// forbids.
		assertTrue(beats(judge, "c 9", "c 9"));

		judge = judge("six_beats_ace");
		// Under "six_beats_ace" only a six covers an ace, and only a six of the ace's own suit.
		assertTrue(beats(judge, "h 6", "h A"));
		assertFalse(beats(judge, "h 7", "h A"));
		assertFalse(beats(judge, "s 6", "h A"));

		judge = judge("no_suit", "ruff");
		// Under "no_suit" with hearts as trumps, a higher card of any other suit covers. The heart
		// nine is a trump, so the club ten fails on it.
		assertTrue(beats(judge, "c 10", "s 9"));
		assertFalse(beats(judge, "c 10", "h 9"));
	}

	@Test
	public void underAceNotRuffTheTrumpAceIsNoTrump() {
		Judge judge = judge("ruff", "ace_not_ruff");
		// Under "ace_not_ruff" the heart ace cannot cover a club six, while a heart six covers
		// both the heart ace and the club ace.
		assertFalse(beats(judge, "h A", "c 6"));
		assertTrue(beats(judge, "h 6", "h A"));
		assertTrue(beats(judge, "h 6", "c A"));
	}
}
