/*
 * Drives the science screen under Robolectric the way a player would. The constructor writes the
 * profile into the database (coins, bought rules, demo flag) before the activity is built and set
 * up. After that, the touch methods build MotionEvents, dispatch them to the activity and idle the
 * main looper. The position methods turn the screen's coordinate box into pixel points for coins,
 * rules and the panel buttons. Call close when done, so the activity is paused, stopped and
 * destroyed.
 */
package com.zalrarex.android.cards_house.science;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalrarex.android.cards_house.DurakScienceActivity;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.science.elements.Coin;
import com.zalrarex.android.cards_house.science.elements.Rect;
import com.zalrarex.android.cards_house.science.elements.SchemeElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The science screen as a person meets it: a profile with the given coins and bought rules, the
 * screen opened, and fingers on it.
 */
class ScienceScreen {
	final DbLink dbLink;
	ActivityController<DurakScienceActivity> controller;
	DurakScience science;

	/**
	 * The profile is written before setup(), so the activity's creation already finds it; each
	 * coin is one addCoin call.
	 */
	ScienceScreen(int coins, boolean training, String... buyedRules) {
		Device.prepare();
		dbLink = new DbLink(RuntimeEnvironment.getApplication());
		for (int i = 0; i < coins; i++)
			dbLink.addCoin();
		for (String rule : buyedRules)
			dbLink.setModeTo(rule, DbLink.StatusesEnum.BUYED);
		// With training on, the demo flag is left as the database holds it; with it off, the flag
		// is turned off.
		if (!training)
			dbLink.turnInstructionFlagOff(DbLink.SCIENCE_DEMO_FLAG);
		controller = Robolectric.buildActivity(DurakScienceActivity.class).setup();
		// The screen is taken as the first child of the content view and must be a
		// DurakScienceDisplay, or the cast throws.
		science = ((DurakScienceDisplay) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0)).getDurakScience();
	}

	void close() {
		controller.pause().stop().destroy();
	}

	void touch(int action, float x, float y) {
		fingers(action, 0, x, y);
	}

	/** A touch with a finger at each x, y pair, the fingers' ids counting up from firstId. */
	void fingers(int action, int firstId, float... xys) {
		// Values are read in x, y pairs, and integer division drops a trailing odd value: five
		// values give two fingers.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xys.length / 2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xys.length / 2];
		for (int i = 0; i < properties.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xys[2 * i];
			coords[i].y = xys[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now. The arguments after the coordinates set meta and
		// button state to 0, x and y precision to 1, and device, edge flags, source and flags to
		// 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		((Activity) controller.get()).dispatchTouchEvent(event);
		event.recycle();
		// Runs what the touch posted before the next touch or check.
		Device.idle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// Five equal steps, the last landing on the target: a drag from 0,0 to 100,50 moves
		// through 20,10, then 40,20 and so on up to 100,50, then lifts there.
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	/** Where a free coin lies, its middle. */
	Coords coin() {
		// The coin map's keys are top-left corners; whichever key the iterator yields first is
		// taken, and an empty map throws NoSuchElementException.
		Coords corner = science.getCoordsBox().getCoinsCoords().keySet().iterator().next();
		return new Coords(corner.getX() + science.getDrawer().getCoinWidth() / 2, corner.getY() + science.getDrawer().getCoinHeight() / 2);
	}

	/** The middle of a rule's box on the screen. */
	Coords rule(String name) {
		// Grid cells become pixels relative to the screen. The centre of the start..end cell span,
		// times the cell size, plus one cell, minus the screen's offset: startX 2, endX 4, cell
		// 30, x 10 gives 6*30/2+30-10 = 110. Y also adds the drawer's caption offset.
		int cell = science.getCoordsBox().getCell();
		for (SchemeElement element : science.getCoordsBox().getElements())
			if (element instanceof Rect && ((Rect) element).getName().equals(name))
				return new Coords((element.getStartX() + element.getEndX()) * cell / 2 + cell - science.getX(),
						(element.getStartY() + element.getEndY()) * cell / 2 + cell + science.getDrawer().captionOffset - science.getY());
		// A name with no Rect element throws, carrying the name.
		throw new IllegalArgumentException(name);
	}

	void dragCoinTo(Coords target) {
		Coords from = coin();
		drag(from.getX(), from.getY(), target.getX(), target.getY());
	}

	/** The middles of Cancel (upper third of the right panel) and Start (the rest). */
	Coords cancel() {
		DurakScienceCoordinatesBox box = science.getCoordsBox();
		return new Coords((box.getInnerPanelLine() + box.getWidth()) / 2, box.getPanelLine() + (box.getHeight() - box.getPanelLine()) / 6);
	}

	Coords start() {
		DurakScienceCoordinatesBox box = science.getCoordsBox();
		// Two thirds of the rest below the panel line is the middle of its lower two thirds: 600 +
		// 300*2/3 = 800.
		return new Coords((box.getInnerPanelLine() + box.getWidth()) / 2, box.getPanelLine() + (box.getHeight() - box.getPanelLine()) * 2 / 3);
	}

	/** Runs the main looper's actions due within ms, at once. */
	static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	boolean coinsInPanel() {
		DurakScienceCoordinatesBox box = science.getCoordsBox();
		for (Coords coords : box.getCoinsCoords().keySet())
			if (coords.getX() < 0 || coords.getX() + science.getDrawer().getCoinWidth() > box.getInnerPanelLine()
					|| coords.getY() < box.getPanelLine() || coords.getY() + science.getDrawer().getCoinHeight() > box.getHeight())
				return false;
		return true;
	}

	int coins() {
		return science.getCoordsBox().getCoinsCoords().size();
	}

	Coin anyCoin() {
		// Throws IndexOutOfBoundsException when the list is empty.
		return science.coins.get(0);
	}
}
