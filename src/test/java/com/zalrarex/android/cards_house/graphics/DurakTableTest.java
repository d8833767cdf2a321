/*
 * Plays one simple Durak game through the real activities, driven only by synthetic touches. The
 * test starts from MainActivity, takes the intent that startSimpleDurak sent, builds
 * DurakGameActivity with it, and reaches the game through the DurakDisplay view. The display and
 * drawer fields are set at the start of the test and are read by every helper, so no helper works
 * before then. Each touch goes straight to display.onTouchEvent and is followed by a 20 ms wait.
 * waitUntil polls every 100 ms, tapping away instruction pages as it goes. Pixels are checked on
 * frames read back through ShadowDeviceSurfaceView.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.zalrarex.android.cards_house.DurakGameActivity;
import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.durak.CoordinatesBox;
import com.zalrarex.android.cards_house.durak.DurakGame;
import com.zalrarex.android.cards_house.game_engine.DurakDisplay;
import com.zalrarex.android.cards_house.players.Gamer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The simple Durak game as the main menu starts it: dealt, drawn and played a few moves, then its
 * results table answers where it is drawn and "another game" starts the next one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public class DurakTableTest {

	/**
	 * The game's view. It is set once in the test, and every synthetic touch is sent to it.
	 */
	private DurakDisplay display;
	/**
	 * The game's drawer. closeInstruction reads its flags and its width and height.
	 */
	private Drawer drawer;

	@Test
	public void theSimpleGameIsDealtDrawnPlayedAndPlayedAgain() {
		Device.prepare();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().startSimpleDurak();
		// This is the intent startSimpleDurak sent. Passing it to buildActivity gives the game
		// activity the same extras it would get from the menu.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<DurakGameActivity> controller = Robolectric.buildActivity(DurakGameActivity.class, intent).setup();
		// The game view is the first child of the activity's content frame.
		display = (DurakDisplay) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		DurakGame game = display.getDurakGame();
		CoordinatesBox box = game.getCoordsBox();
		drawer = game.getDrawer();
		Gamer gamer = game.getPlayersWheel().getGamer();

		// The first game ever opens the instruction, and its OK starts the deal.
		assertTrue(drawer.showInstruction && drawer.thisIsStartInstruction);
		// Half the width and 18/20 of the height is the same point closeInstruction taps to press
		// OK.
		tap(box.width / 2, box.height * 18 / 20);
		waitUntil(game::isGame, 60000);
		assertEquals(6, gamer.getCardsNumber());
		assertNotNull(drawer.ruffCardBitmap);

		// Some moves: the gamer takes what he is given, attacks with his first card, says he has
		// nothing to add, and refills his hand from the pulsing deck. Every card that flies lands:
		// the draw finishes each animation.
		for (int move = 0; move < 6 && game.isGame(); move++) {
			// Waits up to 30 s for the game to end or for one of the four states handled by the
			// branches below. If none of them arrives, the assertion inside waitUntil fails.
			waitUntil(() -> !game.isGame() || gamer.mayTakeCard() || drawer.axe_sign_flag
					|| (gamer.isDefending() && !game.getTable().getUncovered().isEmpty())
					|| (gamer.isAttacking() && game.getTable().getZweis().isEmpty()), 30000);
			// No card may still be flying, so the hand counts and coordinates read next are final.
			waitUntil(() -> game.getAnimator().getAnimatedCards().isEmpty(), 5000);
			closeInstruction();
			int hand = gamer.getCardsNumber();
			if (gamer.mayTakeCard()) {
				assertTrue(drawer.deckBeats);
				// Drags from 5 px inside the deck's corner to 20 px below the hand line in the
				// middle of the screen; exactly one card must join the hand.
				drag(box.getDeckCoords().get(0) + 5, box.getDeckCoords().get(1) + 5, box.width / 2, box.getUserHandLine() + 20);
				assertEquals(hand + 1, gamer.getCardsNumber());
			} else if (gamer.isDefending() && !game.getTable().getUncovered().isEmpty()) {
				// taken is the size of the table's time vector before the gamer drags down from
				// the opponents' line to take. The hand must then grow by at least that many cards
				// within 5 s.
				int taken = game.getTable().getTimeVector().size();
				drag(box.width / 2, box.getOpponentsLine() + 10, box.width / 2, box.getOpponentsLine() + 10 + box.width / 2);
				waitUntil(() -> gamer.getCardsNumber() >= hand + taken, 5000);
			} else if (gamer.isAttacking() && game.getTable().getZweis().isEmpty()) {
				// The first card in hand order is dragged to a third of the width and half the
				// height. This must open one pair and leave the hand one card smaller.
				CardCoordinate card = box.getOrderedCardsCoords().get(0);
				drag(card.getX() + 5, card.getY() + 5, box.width / 3, box.height / 2);
				assertEquals(1, game.getTable().getZweis().size());
				assertEquals(hand - 1, gamer.getCardsNumber());
			} else if (drawer.axe_sign_flag) {
				// Taps the middle of the axe_sign bitmap. Its left edge is at x 0 and its top is
				// half the second card size above the screen's middle. Afterwards either the gamer
				// is marked ready or the table is empty.
				tap(drawer.axe_sign.getBitmap().getWidth() / 2, box.height / 2 - box.getCardSizes().get(1) / 2 + drawer.axe_sign.getBitmap().getHeight() / 2);
				assertTrue(game.getReadyMonitor().isPlayerReady(gamer) || game.getTable().getZweis().isEmpty());
			}
		}
		Bitmap frame = frame(controller);
		CardCoordinate first = box.getOrderedCardsCoords().get(0);
		// After the moves, the pixel 4 px inside the first hand card's left edge, at half the
		// second card size down, must be white.
		assertEquals(Color.WHITE, frame.getPixel(first.getX() + 4, first.getY() + box.getCardSizes().get(1) / 2));

		// The results table after a loss: a tap on a row chooses it, and the row is drawn chosen
		// under the finger.
		game.getPlayersWheel().setLoser(gamer);
		game.endGame();
		game.setGamePhase(DurakGame.DurakGamePhaseEnum.RESULTS_TABLE);
		closeInstruction();
		int coinRowX = box.width / 15 + box.SMALL_INDENT * 3;
		// The coin row lies 3.5 times the second card size below the opponents' line; the rule row
		// lies 2.6 times below it.
		int coinRowY = Math.round(box.getOpponentsLine() + box.getCardSizes().get(1) * 3.5f);
		tap(coinRowX, coinRowY);
		assertEquals(Drawer.LoseChoiceEnum.PAY_COIN, drawer.loseChoice);
		// The green channel of the pixel under the finger must be within 40 of the drawer's green.
		assertEquals(Color.green(Drawer.getGreenColor()), Color.green(frame(controller).getPixel(coinRowX, coinRowY)), 40);
		int ruleRowY = Math.round(box.getOpponentsLine() + box.getCardSizes().get(1) * 2.6f);
		tap(box.width / 7 + box.getCardSizes().get(1) * 3 / 2, ruleRowY);
		assertEquals(Drawer.LoseChoiceEnum.TURN_RULE_OFF, drawer.loseChoice);
		assertEquals(game.getRulesStrings().get(1), drawer.choosedLoseRule);

		// The green button plays again: a new game with the rule turned off.
		tap(box.width * 2 / 3, box.height - box.getCardSizes().get(0) / 2);
		// Waits 1.5 s after the tap on the green button before reading the intent it started. The
		// button is at two thirds of the width, half the first card size above the bottom.
		Device.waitFor(1500);
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(again);
		assertTrue(again.getBooleanExtra("simple", false));
		// The new game keeps the simple flag and is left with two rules, and the rule chosen above
		// is not among them.
		assertEquals(2, again.getStringArrayListExtra("rules").size());
		assertFalse(again.getStringArrayListExtra("rules").contains(drawer.choosedLoseRule));
		// Both activities are taken through pause, stop and destroy before the test ends.
		controller.pause().stop().destroy();
		main.pause().stop().destroy();
	}

	private Bitmap frame(ActivityController<DurakGameActivity> controller) {
		// The 300 ms wait gives the render thread time to draw a frame before the decor view is
		// captured.
		Device.waitFor(300);
		return ShadowDeviceSurfaceView.getFrame(controller.get().getWindow().getDecorView());
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Sends DOWN at the start, five MOVE events at each fifth of the way, and UP at the end. For
	 * example, (0,0) to (100,50) moves through (20,10), (40,20) and on to (100,50), so the last
	 * MOVE is already at the end point.
	 */
	private void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 5; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and the event time are the same instant, and the meta state is 0. The
		// event is recycled once the display has handled it.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		display.onTouchEvent(event);
		event.recycle();
		Device.waitFor(20);
	}

	/** Waits as a person does, closing the instruction pages that the game opens meanwhile. */
	private void waitUntil(BooleanSupplier condition, long ms) {
		// The deadline is measured on the wall clock. After the loop the condition is asserted
		// once more, so it fails if the condition is still false when time runs out.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			closeInstruction();
			Device.waitFor(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	private void closeInstruction() {
		// Taps only while an instruction page or the dark curtain is shown, at the same point as
		// the OK used at the start.
		if (drawer.showInstruction || drawer.showDarkCurtain)
			tap(drawer.width / 2, drawer.height * 18 / 20);
	}
}
