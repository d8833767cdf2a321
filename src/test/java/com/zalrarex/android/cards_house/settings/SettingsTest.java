/*
 * Opens Settings from the main menu as a player would and changes its switches and sliders by taps
 * and drags. It then reopens the activities and checks that the values come back from DbLink.
 * Every controller built by open is kept in opened, so tearDown destroys what a test left open,
 * and close destroys one early. volumeAt repeats the slider's geometry to give the percent
 * expected for an x. One test checks DbLink alone.
 */
package com.zalrarex.android.cards_house.settings;

import android.app.Activity;
import android.content.Intent;

import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.SettingsActivity;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.db.DbLink.WhatDurakEnum;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings chosen by taps are saved and hold when the screen or the app is opened again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class SettingsTest {

	private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		opened.add(controller);
		// Lets the render threads and the main looper run for 300 ms, so the first frames and
		// posted work are done before the caller looks.
		Device.waitFor(300);
		return controller.get();
	}

	private void close(Activity activity) {
		for (ActivityController<? extends Activity> controller : opened)
			if (controller.get() == activity) {
				controller.pause().stop().destroy();
				// Removing inside the for-each loop only works because the loop returns right
				// after; going on would throw ConcurrentModificationException.
				opened.remove(controller);
				return;
			}
	}

	@After
	public void tearDown() {
		for (ActivityController<? extends Activity> controller : opened)
			controller.pause().stop().destroy();
	}

	private SettingsDrawer settingsFromMenu() {
		Device.prepare();
		MainActivity menu = open(MainActivity.class, null);
		// The tap is expected to start Settings. The Intent it started is replayed into a fresh
		// SettingsActivity after the menu is closed, so only Settings is open.
		Screen.tap(menu, 222, 592);
		Device.waitFor(800);
		Intent intent = Screen.startedIntent();
		close(menu);
		return drawerOf(open(SettingsActivity.class, intent));
	}

	private static SettingsDrawer drawerOf(SettingsActivity settings) {
		return ((Settings) settings.display.getGame()).getDrawer();
	}

	private static int volumeAt(SettingsDrawer drawer, float x) {
		// The track runs from width/10 plus 1.5 plate widths to 17/20 of the width, and x maps
		// linearly to 0..100 with no clamping. Width 400 and plate 40 give start 100 and end 340,
		// so x 200 gives round(100*100/240) = 42.
		int start = drawer.width / 10 + (int) Math.round(drawer.pics.get(SettingsDrawer.SM_PLATE).getWidth() * 1.5);
		int end = drawer.width * 17 / 20;
		return Math.round((x - start) * 100f / (end - start));
	}

	@Test
	public void choicesTappedOnTheScreenHoldWhenItAndTheAppOpenAgain() {
		SettingsDrawer drawer = settingsFromMenu();
		SettingsActivity settings = (SettingsActivity) drawer.main.getContext();
		// Rows: 236 is sound, 320 music and 490 Durak; x 52 is a switch, and x further right sets
		// the volume.
		Screen.tap(settings, 250, 236);
		Screen.drag(settings, 100, 320, 200, 320);
		// The activity holds the music volume as a fraction, the drawer as a percent.
		assertEquals("the music volume reaches the playing music", volumeAt(drawer, 200) / 100f, settings.musicVolume, 0.001f);
		Screen.tap(settings, 52, 236);
		Screen.tap(settings, 52, 320);
		assertNull("music off stops it", settings.mPleer);
		Screen.tap(settings, 52, 490);
		Screen.back(settings);
		Device.waitFor(800);
		assertTrue("back returns", settings.isFinishing());
		close(settings);

		// Opened with no intent, so every value checked here comes from the database.
		SettingsDrawer again = drawerOf(open(SettingsActivity.class, null));
		assertFalse(again.soundOn);
		assertFalse(again.musicOn);
		assertEquals(volumeAt(again, 250), again.soundVolume);
		assertEquals(volumeAt(again, 200), again.musicVolume);
		assertTrue(again.durakOn);

		MainActivity menu = open(MainActivity.class, null);
		assertNull("the menu stays silent", menu.mPleer);
		assertFalse(menu.musicOn);

		SettingsActivity last = (SettingsActivity) again.main.getContext();
		// The first session's tap at 52,490 left the Durak switch on; this tap turns it off, and
		// 52,320 turns the music back on.
		Screen.tap(last, 52, 490);
		Screen.tap(last, 52, 320);
		assertTrue("music on plays again", last.mPleer.isPlaying());
		close(last);
		SettingsDrawer third = drawerOf(open(SettingsActivity.class, null));
		assertFalse("the Durak switch turned off holds", third.durakOn);
		assertTrue(third.musicOn);
	}

	@Test
	public void theSoundKnobDraggedDownAcrossTheMusicLineLeavesTheMusicAsItWas() {
		SettingsDrawer drawer = settingsFromMenu();
		SettingsActivity settings = (SettingsActivity) drawer.main.getContext();
		int musicVolume = drawer.musicVolume;
		// The drag starts on the sound row and ends below the music row at 320. Only the sound
		// knob may follow it, and its x stays 250.
		Screen.drag(settings, 250, 236, 250, 420);
		assertEquals(volumeAt(drawer, 250), drawer.soundVolume);
		assertEquals(musicVolume, drawer.musicVolume);
		// The database keeps the fraction, 0..1.
		assertEquals(musicVolume / 100f, new DbLink(settings).getMusicVolume(), 0.001f);
		assertTrue(drawer.musicOn);
	}

	@Test
	public void dbLinkKeepsTheSettings() {
		DbLink db = new DbLink(RuntimeEnvironment.getApplication());
		// A fresh database starts with sound and music on and the Durak question at START.
		assertTrue(db.isSoundOn());
		assertTrue(db.isMusicOn());
		assertEquals(WhatDurakEnum.START, db.getWhatsDurak());
		db.updateSoundVolume(0.354f);
		db.updateMusicVolume(1f);
		db.updateSoundOn(false);
		db.turnWhatDurakOn();
		DbLink reopened = new DbLink(RuntimeEnvironment.getApplication());
		// 0.354 is stored as 35 percent, so 0.35 comes back.
		assertEquals("kept as whole percents", 0.35f, reopened.getSoundVolume(), 0.0001f);
		assertEquals(1f, reopened.getMusicVolume(), 0.0001f);
		assertFalse(reopened.isSoundOn());
		assertTrue(reopened.isMusicOn());
		assertEquals(WhatDurakEnum.YES, reopened.getWhatsDurak());
		reopened.turnWhatDurakOff();
		// A change made through one link is expected to show through the other, so neither may
		// keep its own copy.
		assertEquals(WhatDurakEnum.NO, db.getWhatsDurak());
	}
}
