package com.zalrarex.android.cards_house.pyramid;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalrarex.android.cards_house.LotteryActivity;
import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.PyramidActivity;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Deck;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.main.MainDisplay;
import com.zalrarex.android.cards_house.main.Screen;
import com.zalrarex.android.cards_house.pyramid.Pyramid.PyramidCardStateEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pyramid from the main menu to its end, then the rules it rests on: which open cards a line may
 * take and which cards that opens, a cleared pyramid and an empty deck.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w360dp-h640dp-mdpi")
public class PyramidTest {

	private DbLink db;

	@Before
	public void prepare() {
		Device.prepare();
		db = new DbLink(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aNewUserPlaysAPyramidFromTheMenuToItsEndAndPlaysAgain() {
		Activity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(1500);
		Screen.tap(menu, 20, 255);
		Device.waitFor(1500);
		assertEquals(Main.GameEnum.PYRAMID, main(menu).getSelectedGame());
		Screen.tap(menu, 180, 310);
		Device.waitFor(700);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PyramidActivity activity = Robolectric.buildActivity(PyramidActivity.class, intent).setup().get();
		Pyramid pyramid = (Pyramid) activity.display.getGame();
		PyramidDrawer drawer = pyramid.getDrawer();
		assertEquals(4, db.getGameLifes(Main.GameEnum.PYRAMID));
		assertTrue(drawer.showInstruction);
		Screen.tap(activity, 180, 575);

		// Takes any open card that fits, else a new line from the deck, as a person would.
		while (drawer.lookEnum == PyramidDrawer.PyramidLookEnum.NORMAL) {
			Coords at = new Coords(10, 10);
			for (int v = 1; v < Pyramid.NUMBER_OF_LEVELS; v++)
				for (int h = 0; h < v; h++)
					if (pyramid.booleanCardsPyramid.get(v).get(h) == PyramidCardStateEnum.UNLOCKED
							&& ((InputPyramidController) pyramid.display.inputController).cardIsNearToMain(pyramid.cardsPyramid.get(v).get(h)))
						at = centre(drawer, v, h);
			Screen.tap(activity, at.getX(), at.getY());
		}
		int[] stats = pyramidStatistics();
		assertEquals(1, stats[0]);
		if (drawer.lookEnum == PyramidDrawer.PyramidLookEnum.LOSE) {
			assertEquals(Arrays.asList(1, 0, 1), box(stats));
			assertEquals(0, pyramid.deck.getNumberOfCards(true));
			assertEquals(pyramid.getMoneyCollected(), db.getGameMoney());
			assertEquals(pyramid.getCardsOut(), cardsUsed(pyramid));
			assertEquals(drawer.money, db.getGameMoney());
			idle(4000);
			Screen.tap(activity, 260, 544);
			idle(1000);
			assertEquals(PyramidActivity.class.getName(), nextStarted());
			assertTrue(activity.isFinishing());
		} else {
			assertEquals(Arrays.asList(1, 1, 0), box(stats));
			assertEquals(28, cardsUsed(pyramid));
			assertEquals(5, db.getGameLifes(Main.GameEnum.PYRAMID));
			// The line and the deck left fly off for coins once the deck has reached the centre.
			Device.waitFor(3200);
			for (int i = 0; i < 100 && !drawer.endFiring; i++)
				idle(1000);
			assertTrue(drawer.endFiring);
			assertEquals(drawer.money, pyramid.getMoneyCollected());
			assertEquals(drawer.money, db.getGameMoney());
			assertEquals(0, drawer.winsBeforeLotteryNum);
			Screen.tap(activity, 260, 544);
			idle(1000);
			assertEquals(LotteryActivity.class.getName(), nextStarted());
		}
	}

	@Test
	public void aLineTakesAnOpenCardOneRankAwayAndTakingBothCardsBelowOpensTheCardAbove() {
		Pyramid pyramid = layOut(new Card("d", 3),
				new Card("h", 4), new Card("c", 7), new Card("c", 8), new Card("d", 12), new Card("c", 9), new Card("c", 10),
				new Card("s", 9), new Card("c", 6), new Card("h", 11), new Card("d", 14), new Card("s", 13), new Card("c", 2), new Card("h", 8));
		PyramidDrawer drawer = pyramid.getDrawer();

		tap(pyramid, 6, 0);	// the four fits the three but lies under two cards
		assertEquals(PyramidCardStateEnum.LOCKED, pyramid.booleanCardsPyramid.get(6).get(0));
		tap(pyramid, 7, 5);	// two on three
		tap(pyramid, 7, 3);	// ace on two: the ends of the ranks touch
		tap(pyramid, 7, 4);	// king on ace
		assertEquals(PyramidCardStateEnum.UNLOCKED, pyramid.booleanCardsPyramid.get(6).get(3));
		assertEquals(PyramidCardStateEnum.UNLOCKED, pyramid.booleanCardsPyramid.get(6).get(4));
		assertEquals(PyramidCardStateEnum.LOCKED, pyramid.booleanCardsPyramid.get(6).get(2));
		tap(pyramid, 6, 3);	// the queen just opened
		tap(pyramid, 7, 0);	// a nine on a queen: refused and marked
		tap(pyramid, 7, 2);	// a jack is one from a queen, but two from a king: here it fits
		assertEquals(new Card("h", 11), pyramid.getLastCardInLine());
		assertEquals(Arrays.asList(new Card("d", 3), new Card("c", 2), new Card("d", 14), new Card("s", 13),
				new Card("d", 12), new Card("h", 11)), pyramid.getMainCardsLine());
		assertEquals(PyramidCardStateEnum.UNLOCKED, pyramid.booleanCardsPyramid.get(7).get(0));
		assertTrue(drawer.touchedCards.contains(new Card("s", 9)));
		assertEquals(5, pyramid.getCardsOut());
		assertEquals(1, pyramid.getChains());
		// coins by the line's length before each card: 0 + 1 + 2 + 3 + 5
		assertEquals(11, pyramid.getMoneyCollected());
		assertEquals(11, drawer.money);

		Card next = pyramid.deck.getFirstCard();
		tap(pyramid, 0, 0);	// stuck: a new line from the deck
		assertEquals(1, pyramid.cardsOut.size());
		assertEquals(Arrays.asList(next), pyramid.getMainCardsLine());
	}

	@Test
	public void aClearedPyramidWinsTheGame() {
		Pyramid pyramid = layOut(new Card("d", 3));
		PyramidDrawer drawer = pyramid.getDrawer();
		for (int v = 1; v < Pyramid.NUMBER_OF_LEVELS; v++)
			for (int h = 0; h < v; h++)
				pyramid.booleanCardsPyramid.get(v).set(h, v == 1 ? PyramidCardStateEnum.UNLOCKED : PyramidCardStateEnum.USED);
		pyramid.cardsPyramid.get(1).set(0, new Card("s", 4));

		tap(pyramid, 1, 0);
		assertEquals(PyramidDrawer.PyramidLookEnum.WIN, drawer.lookEnum);
		assertEquals(Arrays.asList(1, 1, 0), box(pyramidStatistics()));
		assertEquals(5, db.getGameLifes(Main.GameEnum.PYRAMID));
		assertEquals(0, drawer.winsBeforeLotteryNum);
	}

	@Test
	public void anEmptyDeckLosesTheGameAndKeepsTheCoins() {
		Pyramid pyramid = layOut(new Card("d", 3));
		PyramidDrawer drawer = pyramid.getDrawer();
		drawer.money += 40;
		while (pyramid.deck.getNumberOfCards(true) > 0)
			tap(pyramid, 0, 0);
		assertEquals(PyramidDrawer.PyramidLookEnum.NORMAL, drawer.lookEnum);

		tap(pyramid, 0, 0);
		assertEquals(PyramidDrawer.PyramidLookEnum.LOSE, drawer.lookEnum);
		assertTrue(pyramid.getMainCardsLine().isEmpty());
		assertEquals(Arrays.asList(1, 0, 1), box(pyramidStatistics()));
		assertEquals(40, db.getGameMoney());
		assertEquals(4, db.getGameLifes(Main.GameEnum.PYRAMID));
	}

	/**
	 * A game whose line starts with the given card, rows 6 and 7 (13 cards) as given if any, and
	 * the rest of the pyramid and the deck from an unshuffled deck without those cards.
	 */
	private Pyramid layOut(Card line, Card... lower) {
		PyramidActivity activity = Robolectric.buildActivity(PyramidActivity.class).create().get();
		Pyramid pyramid = (Pyramid) activity.display.getGame();
		pyramid.getDrawer().showInstruction = false;
		Deck rest = new Deck(true, false);
		rest.remove(line);
		for (Card card : lower)
			rest.remove(card);
		List<Card> given = new ArrayList<>(Arrays.asList(lower));
		for (int v = 1; v < Pyramid.NUMBER_OF_LEVELS; v++)
			for (int h = 0; h < v; h++)
				pyramid.cardsPyramid.get(v).set(h, v >= 6 && !given.isEmpty() ? given.remove(0) : rest.pop());
		pyramid.deck = rest;
		pyramid.mainCardsLine = new ArrayList<>(Arrays.asList(line));
		return pyramid;
	}

	/** A tap on the card in row v at h, or on the deck for row 0. */
	private static void tap(Pyramid pyramid, int v, int h) {
		Coords at = v == 0 ? new Coords(10, 10) : centre(pyramid.getDrawer(), v, h);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, at.getX(), at.getY(), 0);
			pyramid.display.onTouchEvent(event);
			event.recycle();
		}
	}

	private static Coords centre(PyramidDrawer drawer, int v, int h) {
		Coords c = drawer.getCardCoordsForCard(h, v, v);
		return new Coords(c.getX() + drawer.drawedPosition.getX() + drawer.cardSubDrawer.getCardSizes().getX() / 2,
				c.getY() + drawer.drawedPosition.getY() + drawer.cardSubDrawer.getCardSizes().getY() / 2);
	}

	private static int cardsUsed(Pyramid pyramid) {
		int used = 0;
		for (List<PyramidCardStateEnum> row : pyramid.booleanCardsPyramid)
			for (PyramidCardStateEnum state : row)
				if (state == PyramidCardStateEnum.USED)
					used++;
		return used;
	}

	/** Played, won and lost games in the statistics. */
	private int[] pyramidStatistics() {
		android.database.Cursor c = db.getReadableDatabase().rawQuery(
				"SELECT pyramid_games_played, pyramid_games_winned, pyramid_games_loosed FROM statistics", null);
		c.moveToFirst();
		int[] result = {c.getInt(0), c.getInt(1), c.getInt(2)};
		c.close();
		return result;
	}

	private static List<Integer> box(int[] values) {
		return Arrays.asList(values[0], values[1], values[2]);
	}

	private static Main main(Activity menu) {
		return ((MainDisplay) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getMain();
	}

	/** Lets ms pass on the main looper at once (not on the wall clock), giving the render thread a frame. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Device.waitFor(100);
	}

	private static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
