/*
 * Follows the attacker and defender roles on a three-seat Durak table through taking, beating
 * everything off, a transfer, a player running out of cards, a late-landing cover, and the
 * defence_order and teeter_order variants. Most tests deal exact hands and call start, which
 * cancels the computers' first decisions and, with true, empties the deck. They then act as the
 * gamer or a computer through DurakTable and advance the main looper with idle. Roles are read
 * from the players' status flags and the wheel, and pending computer decisions from waits.
 */
package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.AnimatedCard;
import com.zalrarex.android.cards_house.players.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static com.zalrarex.android.cards_house.durak.DurakTable.card;
import static com.zalrarex.android.cards_house.durak.DurakTable.idle;
import static com.zalrarex.android.cards_house.durak.DurakTable.waits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Who attacks and who defends, turn after turn, with two computers (granny, then sarge) and the
 * gamer seated last.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class)
public class PlayersWheelTest {

	@After
	public void closeTables() {
		DurakTable.closeAll();
	}

	@Test
	public void theSeatBeforeTheLastLoserAttacksIt() throws Exception {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny", "sarge"));
		// Only Sarge is dealt a card, and endTakeover is called without start, so the computers'
		// first decisions stay pending for waits to find.
		table.deal("Sarge", "c 7");
		table.game.endTakeover();
		Player sarge = table.player("Sarge");

		// Seats follow the opponents list with the gamer last. The seat before the loser "gamer"
		// is Sarge, so Sarge attacks.
		assertEquals(Arrays.asList(table.player("Granny"), sarge, table.wheel.getGamer()), table.wheel.getPlayers());
		assertEquals(table.wheel.getGamer(), table.wheel.getLoserByString("gamer"));
		assertTrue(sarge.isAttacking() && sarge.equals(table.wheel.getAttacking()));
		assertTrue(table.wheel.getGamer().isDefending());
		// Granny, neither attacking nor defending, keeps the default status.
		assertTrue(table.player("Granny").hasDefaultStatus());
		// The attacker is told to start.
		assertTrue(waits(sarge, "ATTACK"));
	}

	@Test
	public void afterTakingThePlayerAfterTheTakerAttacks() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny", "sarge"));
		table.deal("Sarge", "c 7", "c 8");
		table.deal("gamer", "s 6");
		table.deal("Granny", "h 6");
		table.start(true);

		table.computerAttacks(table.player("Sarge"), "c 7");
		// The gamer takes Sarge's seven of clubs. The roles then move one seat past the taker, who
		// sits last: around to Granny as attacker, with Sarge defending.
		table.game.retreat(table.wheel.getGamer());
		idle(1100);

		assertTrue(table.wheel.getGamer().getCards().contains(card("c 7")));
		assertTrue(table.player("Granny").isAttacking());
		assertTrue(table.player("Sarge").isDefending());
		assertTrue(table.wheel.getGamer().hasDefaultStatus());
	}

	@Test
	public void whoBeatsEverythingOffAttacksNextAndAFinishedPlayerIsPassedBy() {
		DurakTable table = new DurakTable("gamer", Arrays.asList("granny", "sarge"));
		table.deal("Sarge", "c 7", "c 8");
		table.deal("gamer", "c 9", "s 6");
		table.start(true);
		// Granny has no cards and is allowed to relax, so the wheel must pass her by when the
		// roles move.
		table.player("Granny").mayRelax();

		table.computerAttacks(table.player("Sarge"), "c 7");
		table.gamerBeats("c 9");
		// The gamer has beaten everything off, so the gamer attacks next. Granny, the following
		// seat, is relaxing and is skipped, so Sarge defends.
		idle(2600);

		assertTrue(table.wheel.getGamer().isAttacking());
		assertTrue(table.player("Sarge").isDefending());
		assertTrue(table.player("Granny").isRelaxing());
	}

	@Test
	public void aComputersTransferIsToldToTheNextDefender() throws Exception {
		// With Granny as the last loser, the seat before her is the gamer, who attacks her. She
		// holds the heart seven to pass the club seven on.
		DurakTable table = new DurakTable("granny", Arrays.asList("granny", "sarge"), "transfer");
		table.deal("gamer", "c 7", "s 6");
		table.deal("Granny", "h 7", "s K");
		table.deal("Sarge", "d 6");
		table.start(false);

		table.gamerAttacks("c 7");
		idle(2600);

		assertTrue(table.player("Granny").isAttacking());
		assertTrue(table.player("Sarge").isDefending());
		assertTrue(table.wheel.getGamer().hasDefaultStatus());
		// The gamer's club seven and Granny's heart seven both lie uncovered, which is how a
		// transfer adds to the table.
		assertEquals(2, table.game.getTable().getUncovered().size());
		assertTrue(waits(table.player("Sarge"), "DEFENCE"));
	}

	@Test
	public void aDefenderWhoCoversWithItsLastCardGoesOutAfterAPause() {
		DurakTable table = new DurakTable("granny", Arrays.asList("granny", "sarge"));
		table.deal("gamer", "c 7", "s 6", "s 7");
		table.deal("Granny", "c 9");
		table.deal("Sarge", "d 6", "d 7");
		table.start(true);

		table.gamerAttacks("c 7");
		// After 2600 ms Granny has covered the club seven with her only card, and dontRollWheel
		// keeps the roles where they are.
		idle(2600);
		assertEquals(0, table.player("Granny").getCardsNumber());
		assertTrue(table.game.dontRollWheel);
		idle(1600);
		assertTrue(table.wheel.getGamer().isAttacking());

		// After 5200 ms in all, Granny is out. Sarge, the seat after her, takes the attack, and
		// the gamer, the seat after Sarge, defends.
		idle(1000);
		assertTrue(table.player("Granny").isRelaxing());
		assertTrue(table.player("Sarge").isAttacking());
		assertTrue(table.wheel.getGamer().isDefending());
	}

	@Test
	public void aCoverLandingAfterItsTurnHasEndedDoesNotCallOffTheNextAttack() {
		DurakTable table = new DurakTable("granny", Arrays.asList("granny", "sarge"), "teeter");
		table.deal("gamer", "c 7", "s 6");
		table.deal("Granny", "c 9", "h 6", "h 8");
		table.deal("Sarge", "d 7", "d 8");
		table.start(true);
		Player granny = table.player("Granny");

		// Everybody else is ready when Granny covers, so the turn ends and she attacks next while
		// her cover is still flying; the drawer lands it only then.
		table.gamerAttacks("c 7");
		// Both other players are ready before any time passes, so Granny's cover alone ends the
		// turn.
		table.game.readyToGo(table.wheel.getGamer());
		table.game.readyToGo(table.player("Sarge"));
		idle(3800);
		assertTrue(granny.isAttacking() && table.game.getTable().getZweis().isEmpty());
		// The loop runs over a copy because removeAnimatedCard changes the animator's list. Only
		// flights whose isHideWhenDone is false are removed.
		for (AnimatedCard flight : new ArrayList<AnimatedCard>(table.game.getAnimator().getAnimatedCards())) {
			if (!flight.isHideWhenDone()) {
				table.game.getAnimator().removeAnimatedCard(flight);
			}
		}
		idle(1600);

		// One entry in getZweis after 1600 more ms shows the late cover still landed while
		// Granny's new attack went on.
		assertEquals(1, table.game.getTable().getZweis().size());
	}

	@Test
	public void underDefenceOrderTheDefenceGoesRoundBeforeTheDefenderTakes() {
		DurakTable table = new DurakTable("granny", Arrays.asList("granny", "sarge"), "any_defence", "defence_order");
		table.deal("gamer", "h A", "s 6");
		table.deal("Granny", "c 6", "c 7");
		table.deal("Sarge", "d 6", "d 7");
		table.start(true);

		table.gamerAttacks("h A");
		// Granny cannot cover the heart ace. Each wait of about six seconds passes the defence on
		// one seat: first to Sarge, then around to Granny again.
		idle(6100);
		assertTrue(table.player("Sarge").isDefending());
		idle(6000);
		assertTrue(table.player("Granny").isDefending());
		idle(6600);

		// Only after the round does Granny take the ace. The seat after the taker, Sarge, then
		// attacks the gamer.
		assertTrue(table.player("Granny").getCards().contains(card("h A")));
		assertTrue(table.player("Sarge").isAttacking());
		assertTrue(table.wheel.getGamer().isDefending());
	}

	@Test
	public void underTeeterOrderTheRightToThrowInPassesByTheDefender() throws Exception {
		DurakTable table = new DurakTable("granny", Arrays.asList("granny", "sarge"), "teeter", "teeter_order");
		table.deal("gamer", "c 7", "s 6");
		table.deal("Granny", "c 9");
		table.deal("Sarge", "d 7");
		table.start(false);
		// Before any card is thrown, the right to throw in belongs to the gamer.
		assertEquals(table.wheel.getGamer(), table.wheel.getTeeter());

		table.gamerAttacks("c 7");
		table.game.readyToGo(table.wheel.getGamer());

		// Once the gamer attacks and is ready, the right passes over Granny, the defender, to
		// Sarge. This happens without any idle, and Sarge's pending SOURCE decision shows he has
		// been told.
		assertEquals(table.player("Sarge"), table.wheel.getTeeter());
		assertTrue(waits(table.player("Sarge"), "SOURCE"));
		assertFalse(table.wheel.isNextTeeterInProcess());
	}
}
