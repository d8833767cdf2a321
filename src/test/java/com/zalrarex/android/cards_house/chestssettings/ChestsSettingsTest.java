package com.zalrarex.android.cards_house.chestssettings;

import com.zalrarex.android.cards_house.ChestsSettingsActivity;
import com.zalrarex.android.cards_house.chests.ChestsRules;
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

/** The Chests rules list as a finger uses it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class ChestsSettingsTest {

	private ActivityController<ChestsSettingsActivity> controller;

	@After
	public void close() {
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

		assertEquals(ChestsRules.ABSENCE, ((ChestsSettings) activity.display.getGame()).getDrawer().descriptionForRule);
	}
}
