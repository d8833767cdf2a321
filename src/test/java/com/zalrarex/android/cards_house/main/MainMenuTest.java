/*
 * Drives the real main menu activity under Robolectric with taps, drags and back presses, then
 * checks the drawer's flags, the database and which activity was launched. setUp resets the device
 * helpers and opens a database link before anything else, so a test can seed coins, lives or
 * settings and then call start(), which makes the menu read those values. Coordinates are on the
 * 360 x 640 mdpi screen set by Screen.QUALIFIERS: a tap at 180, 310 hits the selected game, and
 * the bottom button row sits at y 592. A launch is read from the application's started-intent
 * queue, and then the activity is cycled back to resumed as if the user had returned.
 */
package com.zalrarex.android.cards_house.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.db.DbLink.WhatDurakEnum;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.main.Main.GameEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu on a 360 x 640 screen, driven by taps, drags and the back key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = Screen.QUALIFIERS)
public class MainMenuTest {

	/**
	 * Built on the same application context as the menu, so seeded values are seen by the menu and
	 * the menu's writes can be asserted after taps.
	 */
	private DbLink db;
	private ActivityController<MainActivity> controller;
	private MainActivity menu;

	@Before
	public void setUp() {
		Device.prepare();
		db = new DbLink(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Stays null when a test fails before start(), so there is nothing to take down.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	private Main start() {
		// setup() runs create, start and resume; the wait gives the menu time to come up before
		// the first touch.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		menu = controller.get();
		Device.waitFor(300);
		return drawer().main;
	}

	private MainDrawer drawer() {
		// The menu view is the first child of the content frame, and the drawer is reached through
		// it, so this cast depends on that layout.
		return ((MainDisplay) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getMain().getDrawer();
	}

	/** Lets the delayed start run, then comes back to the menu as Android does. */
	private String launched() {
		// The started name is read before the pause-to-resume cycle, so the cycle acts only as the
		// return to the menu.
		Device.waitFor(800);
		String started = Screen.started();
		controller.pause().stop().restart().resume();
		return started;
	}

	private void swipe(float fromX, float toX) {
		// Drags across the game panel at y 310; the tests show that 100 to 300 steps to the
		// previous game and 300 to 100 to the next, in the order pyramid, durak, chests, king.
		Screen.drag(menu, fromX, 310, toX, 310);
		Device.waitFor(800);
	}

	@Test
	public void thePanelIsDraggedAndATapStartsTheGame() {
		Main main = start();
		assertTrue("the menu's music plays", menu.mPleer.isPlaying());
		Screen.tap(menu, 180, 310);
		assertTrue("Durak asks for its variant", main.drawer.showDurakVariations);
		// With Durak selected, y 250 in the variant chooser picks the simple game and y 470 picks
		// the science.
		Screen.tap(menu, 180, 250);
		Device.waitFor(800);
		Intent simple = Screen.startedIntent();
		controller.pause().stop().restart().resume();
		// The short class name begins with a dot for a class in the app's package, so dots are
		// stripped to get the bare name.
		assertEquals("DurakGameActivity", simple.getComponent().getShortClassName().replace(".", ""));
		assertTrue(simple.getBooleanExtra("simple", false));
		assertEquals(Arrays.asList("teeter", "transfer", "ruff"), simple.getStringArrayListExtra("rules"));

		Screen.tap(menu, 180, 310);
		Screen.tap(menu, 180, 470);
		assertEquals("DurakScienceActivity", launched());

		// Durak is selected at start, so one step back reaches pyramid, and a second step back
		// stays on it because pyramid is first.
		swipe(100, 300);
		assertEquals(GameEnum.PYRAMID, main.selectedGame);
		swipe(100, 300);
		assertEquals("the panel stops at the first game", GameEnum.PYRAMID, main.selectedGame);
		Screen.tap(menu, 180, 310);
		assertEquals("PyramidActivity", launched());
	}

	@Test
	public void aGameIsBoughtWithEnoughMoneyAndNotWithout() {
		// 12000 coins leave 2000 after buying king, so king costs 10000; 2000 is then too little
		// for chests at 5000.
		db.addMoney(12000);
		Main main = start();
		swipe(300, 100);
		swipe(300, 100);
		assertEquals(GameEnum.KING, main.selectedGame);
		Screen.tap(menu, 180, 310);
		assertTrue(main.drawer.buyGame);
		// In the buy dialog, x 270 at y 460 answers yes and x 90 answers no.
		Screen.tap(menu, 270, 460);
		assertFalse(main.drawer.buyGame);
		assertTrue(db.getKingBuyedFlag());
		assertEquals(2000, db.getGameMoney());
		assertEquals(2000, main.drawer.gamerMoney);

		swipe(100, 300);
		Screen.tap(menu, 180, 310);
		assertTrue("chests costs 5000", main.drawer.buyGame);
		// The yes tap with only 2000 coins leaves the flag unset and the money unchanged.
		Screen.tap(menu, 270, 460);
		assertFalse(db.getChestsBuyedFlag());
		assertEquals(2000, db.getGameMoney());
		Screen.tap(menu, 180, 310);
		Screen.tap(menu, 90, 460);
		assertFalse("no closes the dialog", main.drawer.buyGame);
		// None of the dialog taps above queued a launch.
		assertNull(Screen.started());

		swipe(300, 100);
		Screen.tap(menu, 180, 310);
		assertEquals("the bought game starts", "KingActivity", launched());
	}

	@Test
	public void theBottomButtonsOpenTheirScreens() {
		start();
		String[] screens = {"ShopActivity", "StatsActivity", "SettingsActivity", "InfoActivity"};
		// The four buttons are 86 px apart, from 50 to 308.
		float[] xs = {50, 136, 222, 308};
		for (int i = 0; i < 4; i++) {
			Screen.tap(menu, xs[i], 592);
			assertEquals(screens[i], launched());
		}
		// Each launched() cycle resumes the menu, which must start the music again.
		assertTrue("the music is back after each screen", menu.mPleer.isPlaying());
	}

	@Test
	public void backOpensTheExitDialogWhoseAnswersCloseItOrLeave() {
		Main main = start();
		Screen.back(menu);
		assertTrue(main.drawer.showExitDialog);
		Screen.tap(menu, 90, 460);
		assertFalse(main.drawer.showExitDialog);
		assertFalse(menu.isFinishing());

		Screen.tap(menu, 180, 310);
		Screen.back(menu);
		// Back handles the open chooser first and does not reach the exit dialog.
		assertFalse("back first closes the variant chooser", main.drawer.showDurakVariations);
		assertFalse(main.drawer.showExitDialog);
		// The first back opens the dialog and the second back closes it.
		Screen.back(menu);
		Screen.back(menu);
		assertFalse("a second back closes the dialog", main.drawer.showExitDialog);

		Screen.back(menu);
		Screen.tap(menu, 270, 460);
		assertTrue(menu.isFinishing());
		// Leaving through yes releases the player, so the field becomes null.
		assertNull("the music stops", menu.mPleer);
	}

	@Test
	public void theDurakQuestionAndTheLivesDecideWhatATapStarts() {
		Main main = start();
		Screen.tap(menu, 180, 310);
		Screen.tap(menu, 180, 470);
		launched();
		// Once the science is picked, the answer NO is stored, and the next tap on Durak skips the
		// chooser.
		assertEquals("choosing the science stops the question", WhatDurakEnum.NO, db.getWhatsDurak());
		Screen.tap(menu, 180, 310);
		assertFalse(main.drawer.showDurakVariations);
		assertEquals("DurakScienceActivity", launched());

		// Pyramid is set to zero lives before the swipe that selects it.
		db.setGameLifes(GameEnum.PYRAMID, 0);
		swipe(100, 300);
		Screen.tap(menu, 180, 310);
		Device.waitFor(800);
		assertNull("a game with no lives left does not start", Screen.started());
	}

	@Test
	public void theLivesReadWhileDrawingLeaveTheDatabaseOpenForTheMenu() {
		db.setGameLifes(GameEnum.DURAK, 1);
		Main main = start();
		// As after the menu has been open longer than a life takes to come back: every frame asks
		// the database for lives, while the UI thread reads the money as on a return or a purchase.
		main.drawer.lastGameDate -= main.drawer.addLifeInterval * 3 / 2;
		for (int i = 0; i < 300; i++)
			main.drawer.updateMoney();
		// The test takes a different frame object after 300 ms as proof that drawing went on
		// during the money reads.
		Bitmap frame = ShadowDeviceSurfaceView.getFrame(main.display);
		Device.waitFor(300);
		assertTrue("the menu is still drawn", frame != ShadowDeviceSurfaceView.getFrame(main.display));
		assertEquals(1, main.drawer.gameLifes);
	}

	@Test
	public void withMusicOffTheMenuIsSilent() {
		// Stored before start() so the menu reads it when it is created.
		db.updateMusicOn(false);
		start();
		assertNull(menu.mPleer);
	}
}
