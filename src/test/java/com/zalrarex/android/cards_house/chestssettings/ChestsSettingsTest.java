/*
 * Drives the Chests settings activity under Robolectric, with the shadowed surface view and the
 * screen qualifiers from Screen, through two behaviours. In the first, a drag followed by a tap on
 * a row's "?" sets the drawer's descriptionForRule. In the second, repeated calls to
 * generateRandomRules keep one opponent and leave two bought modes off. Each test calls
 * Device.prepare and builds its own activity, and the @After closes that activity.
 */
package com.zalrarex.android.cards_house.chestssettings;

import com.zalrarex.android.cards_house.ChestsSettingsActivity;
import com.zalrarex.android.cards_house.chests.ChestsRules;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The Chests rules list as a finger uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class ChestsSettingsTest {

	/**
	 * Each test must assign this before it ends, because close dereferences it without checking
	 * for null.
	 */
	private ActivityController<ChestsSettingsActivity> controller;

	@After
	public void close() {
		// Pause, stop and destroy walk the activity through the end of its lifecycle in the order
		// Android expects.
		controller.pause().stop().destroy();
	}

	@Test
	public void theQuestionMarkOfARowOpensThatRulesTextAfterTheListIsDragged() {
		Device.prepare();
		controller = Robolectric.buildActivity(ChestsSettingsActivity.class).setup();
		ChestsSettingsActivity activity = controller.get();
		Device.waitFor(500);

		// Bluff's row comes up to y 470 and its "?" stands at x 205, left of the scroll knob.
		Screen.drag(activity, 100, 500, 100, 330);
		Screen.tap(activity, 205, 470);

		// The rule is read from the drawer of the game behind the activity's display, so the test
		// checks the state the tap set rather than anything drawn.
		assertEquals(ChestsRules.ABSENCE, ((ChestsSettings) activity.display.getGame()).getDrawer().descriptionForRule);
	}

	@Test
	public void randomRulesTurnOnNoOpponentsThatAreNotBought() {
		Device.prepare();
		controller = Robolectric.buildActivity(ChestsSettingsActivity.class).setup();
		ChestsSettingsActivity activity = controller.get();
		// Both modes are bought on the activity's database before the settings game is read, so
		// the draws below can see them as bought.
		new DbLink(activity).buyChestsMode(ChestsRules.EMPTY_DECK);
		new DbLink(activity).buyChestsMode(ChestsRules.RANDOM_DIRECTION);
		ChestsSettings settings = (ChestsSettings) activity.display.getGame();

		// Each rule bought beside is drawn with even odds, so forty draws meet it with one opponent.
		for (int i = 0; i < 40; i++) {
			// At even odds, a rule that could come on would stay off in all forty draws only once
			// in 2^40 runs, about one in a trillion.
			settings.generateRandomRules();
			assertEquals(ChestsRules.ONE_OPPONENT, settings.selectedPlayersNum);
			assertFalse(settings.isRuleOn(ChestsRules.EMPTY_DECK));
			assertFalse(settings.isRuleOn(ChestsRules.RANDOM_DIRECTION));
		}
	}
}
