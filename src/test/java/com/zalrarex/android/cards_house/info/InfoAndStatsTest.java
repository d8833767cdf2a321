/*
 * Opens the info and stats screens the way a user does. fromMenu builds MainActivity, taps one
 * menu button at the given x with y at 592, loads the activity class named in the started intent,
 * and builds that activity. Every controller built is kept in opened and torn down after each
 * test. Each test checks what the screen shows, then presses back. The screen must not be
 * finishing at once, but must be finishing 800 ms later.
 */
package com.zalrarex.android.cards_house.info;

import android.app.Activity;
import android.content.Intent;

import com.zalrarex.android.cards_house.InfoActivity;
import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.StatsActivity;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Screen;
import com.zalrarex.android.cards_house.stats.Stats;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The info and statistics screens opened from the menu, and back from them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class InfoAndStatsTest {

	/**
	 * Holds the menu and screen controllers in the order they were built. tearDown pauses, stops
	 * and destroys each of them.
	 */
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> controller : opened)
			controller.pause().stop().destroy();
	}

	/** Taps a menu button and opens the screen it starts. */
	@SuppressWarnings("unchecked")
	private Activity fromMenu(float x) throws ClassNotFoundException {
		Device.prepare();
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		opened.add(menu);
		Device.waitFor(300);
		Screen.tap(menu.get(), x, 592);
		Device.waitFor(800);
		Intent intent = Screen.startedIntent();
		// The class name comes from the started intent's component. If it cannot be loaded,
		// ClassNotFoundException is thrown, which both tests declare.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
		opened.add(screen);
		Device.waitFor(300);
		return screen.get();
	}

	@Test
	public void infoShowsTheAboutTextAndBackReturns() throws Exception {
		Activity info = fromMenu(308);
		InfoDrawer drawer = ((Info) ((InfoActivity) info).display.getGame()).getDrawer();
		// Only the first five characters of about_0 are compared; substring throws if that string
		// has fewer than five.
		assertTrue(drawer.scrollingText.textStrings.get(0).startsWith(info.getString(R.string.about_0).substring(0, 5)));
		// Drags from y 500 up to y 150 to scroll the text; the screen must stay open.
		Screen.drag(info, 180, 500, 180, 150);
		assertFalse(info.isFinishing());
		Screen.back(info);
		assertFalse("the screen darkens first", info.isFinishing());
		Device.waitFor(800);
		assertTrue(info.isFinishing());
	}

	@Test
	public void statsShowWhatTheDatabaseHoldsAndItsRowsScroll() throws Exception {
		Activity screen = fromMenu(136);
		Stats stats = (Stats) ((StatsActivity) screen).display.getGame();
		assertTrue(stats.getLockeds().contains("granny"));
		// granny starts locked and homeless starts unlocked, as read from the database.
		assertFalse("homeless is open from the start", stats.getLockeds().contains("homeless"));
		assertTrue(stats.getDrawer().hasCompsRightArrow);
		assertFalse(stats.getDrawer().hasCompsLeftArrow);
		// The tap at (340, 215) sets compsCursor to 72 (360/5) at once. The left arrow is checked
		// only after a 300 ms wait.
		Screen.tap(screen, 340, 215);
		assertEquals(360 / 5, stats.getDrawer().compsCursor);
		Device.waitFor(300);
		assertTrue(stats.getDrawer().hasCompsLeftArrow);
		Screen.back(screen);
		Device.waitFor(800);
		assertTrue(screen.isFinishing());
	}
}
