/*
 * Checks the rules behind putting coins on Durak rules, through ScienceScreen gestures and direct
 * calls to the science object and its drawer. A rule whose denier is on is refused. A rule with
 * dependencies needs every rule of at least one entry. A coin dropped on an unbought rule, on an
 * empty spot, or on Start or Cancel goes back into the panel without pressing anything. Cancel
 * returns every coin only when no coin is in flight. Each test keeps its ScienceScreen in the
 * field so close() in @After can release it.
 */
package com.zalrarex.android.cards_house.science;

import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.Coords;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that putting coins on rules rests on: denied and depended rules, where a dropped coin
 * goes, and Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public class ScienceRulesTest {
	private ScienceScreen screen;

	@After
	public void close() {
		screen.close();
	}

	@Test
	public void aDeniedRuleWaitsUntilItsDenierIsOff() {
		screen = new ScienceScreen(2, false, "ruff", "double_ruff");
		screen.dragCoinTo(screen.rule("ruff"));
		ScienceScreen.idleFor(1000);

		screen.dragCoinTo(screen.rule("double_ruff"));
		// Read right after the drop and before any idling, these name the rule tried and the added
		// rule that blocks it.
		assertEquals("double_ruff", screen.science.getTryToAdd());
		assertEquals("ruff", screen.science.getBlockedBy());
		ScienceScreen.idleFor(1000);
		// After the flight only ruff is added, and the refused coin is back in the panel.
		assertEquals(Arrays.asList("ruff"), screen.science.getAddedRules());
		assertEquals(1, screen.coins());
		assertTrue(screen.coinsInPanel());
		assertEquals(1, screen.dbLink.getCoins());
	}

	@Test
	public void aDependedRuleNeedsEveryRuleOfOneOfItsEntries() {
		screen = new ScienceScreen(0, false);
		DurakScienceDrawer drawer = screen.science.getDrawer();
		screen.science.getAddedRules().add("transfer");
		// transfer alone fills neither needed entry; each entry is a space-separated set, and
		// adding double_ruff completes the second one, "transfer double_ruff".
		assertFalse(drawer.dependsOned("transfer_ruff_stop"));
		assertEquals(Arrays.asList("transfer ruff", "transfer double_ruff"), screen.science.getSettingsNeeded());
		screen.science.getAddedRules().add("double_ruff");
		assertTrue(drawer.dependsOned("transfer_ruff_stop"));
		// transfer and double_ruff do not satisfy japanese_ruff, but they do satisfy poker, which
		// also has no denier switched on.
		assertFalse(drawer.dependsOned("japanese_ruff"));
		assertTrue(drawer.dependsOned("poker"));
		assertTrue(drawer.deniedsOffed("poker"));
	}

	@Test
	public void aCoinOnADependedRuleGoesBackUntilWhatItNeedsIsOn() {
		screen = new ScienceScreen(2, false, "ruff", "ace_not_ruff");
		screen.dragCoinTo(screen.rule("ace_not_ruff"));
		// The attempt is recorded even though the rule is refused, and both coins stay.
		assertEquals("ace_not_ruff", screen.science.getTryToAdd());
		ScienceScreen.idleFor(1000);
		assertTrue(screen.science.getAddedRules().isEmpty());
		assertEquals(2, screen.coins());

		screen.dragCoinTo(screen.rule("ruff"));
		ScienceScreen.idleFor(1000);
		screen.dragCoinTo(screen.rule("ace_not_ruff"));
		ScienceScreen.idleFor(1000);
		// The result is copied into a list so the order of adding is checked as well: ruff first,
		// then ace_not_ruff.
		assertEquals(Arrays.asList("ruff", "ace_not_ruff"), new ArrayList<String>(screen.science.getAddedRules()));
		// Two rules took both coins, so the stored count is zero.
		assertEquals(0, screen.dbLink.getCoins());
	}

	@Test
	public void aCoinOnARuleNotBoughtOrOnNoRuleGoesBack() {
		screen = new ScienceScreen(1, false);
		screen.dragCoinTo(screen.rule("full_deck"));
		assertTrue(screen.science.ruleNotBuyed);
		// A drop at the left edge just above the panel line hits no rule.
		screen.dragCoinTo(new Coords(5, screen.science.getCoordsBox().getPanelLine() - 5));
		assertTrue(screen.science.getAddedRules().isEmpty());
		assertEquals(1, screen.coins());
		assertEquals(1, screen.dbLink.getCoins());
		// A coin sent back lands anywhere in the panel, never across its edges.
		for (int i = 0; i < 100; i++) {
			screen.science.getCoordsBox().restoreCoinCoords(screen.anyCoin());
			assertTrue(screen.coinsInPanel());
		}
	}

	@Test
	public void aCoinDroppedOnStartOrCancelGoesBackAndPressesNothing() {
		screen = new ScienceScreen(2, false, "ruff");
		screen.dragCoinTo(screen.rule("ruff"));
		ScienceScreen.idleFor(1000);

		// A coin dropped on Cancel does not cancel, so ruff stays added.
		screen.dragCoinTo(screen.cancel());
		assertEquals(Arrays.asList("ruff"), screen.science.getAddedRules());
		screen.dragCoinTo(screen.start());
		ScienceScreen.idleFor(1000);
		// A drop on Start neither starts the darkening nor queues a launch.
		assertFalse(screen.science.loadDarker.darking);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(screen.coinsInPanel());

		// With nothing held, a drag from an empty spot moves no coin.
		Coords coin = screen.coin();
		// The drag starts in the bottom-left corner, where there is no coin.
		screen.drag(1, screen.science.getCoordsBox().getHeight() - 1, 100, 100);
		assertEquals(coin.getX(), screen.coin().getX());
	}

	@Test
	public void cancelTakesEveryCoinBackOnceNoCoinFlies() {
		screen = new ScienceScreen(2, false, "ruff", "full_deck");
		screen.dragCoinTo(screen.rule("ruff"));
		Coords cancel = screen.cancel();
		// This tap comes with no idle after the drag, while a coin is still flying, so Cancel is
		// ignored and ruff stays.
		screen.tap(cancel.getX(), cancel.getY());
		ScienceScreen.idleFor(1000);
		assertEquals(Arrays.asList("ruff"), screen.science.getAddedRules());

		screen.dragCoinTo(screen.rule("full_deck"));
		ScienceScreen.idleFor(1000);
		// getOnedModes is compared as a set, so only which rules are stored is checked, not their
		// order.
		assertEquals(new HashSet<String>(Arrays.asList("ruff", "full_deck")), new HashSet<String>(screen.dbLink.getOnedModes()));
		assertEquals(0, screen.coins());
		// With both flights finished, Cancel clears the rules in memory and in the database and
		// returns both coins.
		screen.tap(cancel.getX(), cancel.getY());
		assertTrue(screen.science.getAddedRules().isEmpty());
		assertTrue(screen.dbLink.getOnedModes().isEmpty());
		assertEquals(2, screen.coins());
		assertEquals(2, screen.dbLink.getCoins());
		assertTrue(screen.coinsInPanel());
	}
}
