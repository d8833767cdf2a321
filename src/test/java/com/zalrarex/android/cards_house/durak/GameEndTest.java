/*
 * Plays out the endings of one-opponent Durak games on a DurakTable. The tests check the game-over
 * flags, the loser the wheel records, granny's phrase after the results table, the urging and
 * take-cards prompts, and the launch of the shop. Time moves only through idle, which runs the
 * main looper's delayed actions, so each wait decides which scheduled step has fired when an
 * assertion runs. Every test's table is closed by closeAll afterwards.
 */
package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.ShopActivity;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.players.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static com.zalrarex.android.cards_house.durak.DurakTable.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The end of a game against granny, the loser, and what the game says and opens afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class GameEndTest {

	@After
	public void closeTables() {
		DurakTable.closeAll();
	}

	/**
	 * Looks up a string resource by its name in the activity's package, so the assertions compare
	 * with the text the game itself says, not with a literal.
	 */
	private static String phrase(DurakTable table, String name) {
		return table.activity.getString(table.activity.getResources().getIdentifier(name, "string", table.activity.getPackageName()));
	}

	@Test
	public void theGamerLosesWhenGrannyThrowsHerLastCardAndSheAsksForMore() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"));
		table.deal("Granny", "c 7");
		table.deal("gamer", "s 6", "s 7");
		// endTakeover is called instead of start, so granny's first decision is not called off and
		// she attacks on her own during the idle below.
		table.game.endTakeover();
		// With the deck empty, nobody draws after the attack, so granny's single club seven leaves
		// her with no cards.
		table.emptyDeck();
		Player granny = table.player("Granny");

		// Granny attacks after her decision time; her win comes after a pause.
		idle(1600);
		assertEquals(0, granny.getCardsNumber());
		assertFalse(table.game.isGameOver());
		idle(2000);
		assertTrue(table.game.isGameOver());
		assertEquals(table.wheel.getGamer(), table.wheel.getLoser());
		assertTrue(granny.isRelaxing());

		idle(3000);
		assertTrue(table.game.isResultsTable());
		// The action is kept so it can be compared by identity after four more seconds; a
		// different object shows that a new play-again step was scheduled.
		LetsPlayAgainAction first = table.game.letsPlayAgainAction;
		idle(4000);
		assertEquals(phrase(table, "granny_lets_play_again"), granny.getTellString());
		assertNotSame(first, table.game.letsPlayAgainAction);
	}

	@Test
	public void theGamerWinsWithItsLastCardAndGrannyLoses() {
		DurakTable table = new DurakTable("granny", Arrays.asList("granny"));
		table.deal("gamer", "c 7");
		table.deal("Granny", "s 6", "s 7");
		// start(true) cancels granny's decisions and empties the deck, so the gamer's only card,
		// once thrown, ends its hand.
		table.start(true);

		table.gamerAttacks("c 7");
		idle(2000);

		assertTrue(table.game.isGamerWins());
		assertEquals(table.player("Granny"), table.wheel.getLoser());
		assertTrue(table.game.isGameOver());
	}

	@Test
	public void anIdleAttackerIsUrgedOnUntilItAttacks() {
		DurakTable table = new DurakTable("granny", Arrays.asList("granny"));
		table.deal("gamer", "c 7", "s 6");
		table.deal("Granny", "h 6", "h 7");
		table.start(false);

		idle(10000);
		assertEquals(phrase(table, "granny_come_attack"), table.player("Granny").getTellString());
		// The urging action is kept for comparison; the same object after ten more seconds shows
		// that no new urging was made once the gamer attacked.
		ComeAttackAction again = table.game.comeAttackAction;
		table.gamerAttacks("c 7");
		idle(10000);
		assertEquals(again, table.game.comeAttackAction);
	}

	@Test
	public void leavingTheGameSilencesTheTakeCardsPrompt() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"));
		table.deal("gamer", "c 7");
		table.deal("Granny", "h 6");
		table.start(false);
		table.game.getDrawer().turnDeckBeatOn();
		// The prompt that exists once the deck-beat state is on is kept, so the assertion after
		// leaving can show that no new one replaced it.
		DurakGame.JudgeSayTakeCardsAction prompt = table.game.judgeSayTakeCardsAction;

		table.activity.kill_me();
		idle(25000);
		assertEquals(prompt, table.game.judgeSayTakeCardsAction);
	}

	@Test
	public void noLivesLeftOpensTheShop() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny"));

		table.game.startShop();
		// 600 ms of looper time lets the shop start; getNextStartedActivity reads the intent
		// Robolectric recorded for it.
		idle(600);

		assertEquals(ShopActivity.class.getName(), shadowOf(table.activity).getNextStartedActivity().getComponent().getClassName());
	}
}
