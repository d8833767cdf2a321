/*
 * Runs the Durak science screen on a 480 x 800 mdpi display through the ScienceScreen helper. The
 * first test goes from the training overlay to a coin on the ruff rule, then checks the Start
 * tap's launch intent and its rules extra. The second test checks that after a two-finger pinch
 * lifts one finger, the finger left pans from its own position and keeps the zoom. Each test
 * stores its ScienceScreen in the field so close() in @After can release it.
 */
package com.zalrarex.android.cards_house.science;

import android.content.Intent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.Coords;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The job: a first visit's training, a coin put on a bought rule, Start opens the game with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public class DurakScienceTest {
	private ScienceScreen screen;

	@After
	public void close() {
		screen.close();
	}

	@Test
	public void coinOnRuleThenStartOpensTheGameWithTheRule() {
		screen = new ScienceScreen(2, true, "ruff");
		DurakScience science = screen.science;
		assertTrue(science.getDrawer().drawInstruction);

		// The training's OK ends it for good.
		screen.tap(240, 720);
		assertFalse(science.getDrawer().drawInstruction);
		// The database flag is cleared, so a later visit opens without the training.
		assertFalse(screen.dbLink.getInstructionFlag(DbLink.SCIENCE_DEMO_FLAG));

		screen.dragCoinTo(screen.rule("ruff"));
		// The second's idle lets the coin's flight finish before the rule list and the coin counts
		// are read.
		ScienceScreen.idleFor(1000);
		assertEquals(Arrays.asList("ruff"), science.getAddedRules());
		assertEquals(1, screen.dbLink.getCoins());
		assertEquals(1, screen.coins());

		// The queue is empty before Start, so the intent read afterwards can only come from the
		// Start tap.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Coords start = screen.start();
		screen.tap(start.getX(), start.getY());
		ScienceScreen.idleFor(1000);
		Intent game = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DurakGameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(Arrays.asList("ruff"), game.getStringArrayListExtra("rules"));
	}

	@Test
	public void theFingerLeftAfterAPinchPansOnFromWhereItIs() {
		screen = new ScienceScreen(0, false);
		DurakScience science = screen.science;
		// The first finger spreads from the second, which zooms; then it lifts and the second
		// drags 10 px up and left, which moves the view 10 px the other way.
		screen.fingers(MotionEvent.ACTION_DOWN, 0, 200, 200);
		// The pointer index 1 is shifted into the action bits, so this is the second finger going
		// down at 300, 300 while the first stays at 200, 200.
		screen.fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 200, 200, 300, 300);
		// The first finger moves away from 200, 200 to 150, 150, which widens the gap to the
		// second finger and zooms in.
		screen.fingers(MotionEvent.ACTION_MOVE, 0, 150, 150, 300, 300);
		// The cell size is taken after the zoom so the pan below can be shown not to change it.
		int cell = science.getCoordsBox().getCell();
		// No index bits are set, so pointer 0 lifts and finger 1 stays at 300, 300.
		screen.fingers(MotionEvent.ACTION_POINTER_UP, 0, 150, 150, 300, 300);
		int x = science.getX();
		int y = science.getY();

		// Finger 1 moves 10 px up and left, and the view moves 10 px the other way; measuring from
		// pointer 0's last spot at 150, 150 would jump it 140 px.
		screen.fingers(MotionEvent.ACTION_MOVE, 1, 290, 290);
		assertEquals(x + 10, science.getX());
		assertEquals(y + 10, science.getY());
		assertEquals(cell, science.getCoordsBox().getCell());
	}
}
