/*
 * Tests King. One end-to-end run goes from the main menu through the purchase, every deal and the
 * replay. The other tests build KingActivity with create only, set the game's fields directly, and
 * then call game methods or send touches. The @Before step prepares the device and opens a DbLink,
 * and the tests read money, lives and statistics through it. touch sends an event either through
 * an Activity, which dispatches it to the whole window, or straight to a View's onTouchEvent.
 * Device.idle runs after every touch.
 */
package com.zalrarex.android.cards_house.king;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;

import com.zalrarex.android.cards_house.KingActivity;
import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.king.King.KingSignEnum;
import com.zalrarex.android.cards_house.king.King.KingStageEnum;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.main.MainDisplay;
import com.zalrarex.android.cards_house.main.Screen;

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
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * King bought and played from the main menu to its end, then the rules it rests on: who takes a
 * trick and what it scores in each deal, the cards the person may play, the computers' picks and
 * the end of the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w360dp-h640dp-mdpi")
public class KingTest {

	/**
	 * A fresh link for each test, opened in prepare after Device.prepare.
	 */
	private DbLink db;

	@Before
	public void prepare() {
		Device.prepare();
		db = new DbLink(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aBoughtKingIsPlayedDealByDealToItsEndAndPlayedAgain() {
		// The purchase below is expected to spend all of this, leaving 0 money.
		db.addMoney(10000);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.waitFor(1500);
		// Two swipes to the left at y 310, each from x 300 to 60 in 24 px steps. That is one DOWN,
		// ten MOVE events and an UP at 60, with 1.5 s after each swipe for the carousel to settle
		// on KING.
		for (int i = 0; i < 2; i++) {
			for (int x = 300; x >= 60; x -= 24) {
				touch(menu, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 310);
				Device.waitFor(20);
			}
			touch(menu, MotionEvent.ACTION_UP, 60, 310);
			Device.waitFor(1500);
		}
		assertEquals(Main.GameEnum.KING, main(menu).getSelectedGame());
		// The first tap on the centre opens the buy dialog, and the tap at (270, 460) buys. The
		// next tap on the centre starts KingActivity.
		Screen.tap(menu, 180, 310);
		assertTrue(main(menu).getDrawer().buyGame);
		Screen.tap(menu, 270, 460);
		assertEquals(2, main(menu).getDrawer().isKingBuyed);
		assertEquals(0, db.getGameMoney());
		Screen.tap(menu, 180, 310);
		Device.waitFor(700);
		KingActivity activity = Robolectric.buildActivity(KingActivity.class, nextStarted("KingActivity")).setup().get();
		King king = (King) activity.display.getGame();
		KingDrawer drawer = king.getDrawer();
		assertEquals(2, db.getGameLifes(Main.GameEnum.KING));
		assertTrue(drawer.showInstruction);

		int scoreTables = 0;
		// The loop is capped at 20000 steps, and each step advances the main looper by 100 ms. An
		// instruction is tapped away, a fresh score table is tapped once, and on the gamer's turn
		// a card is played.
		for (int step = 0; !drawer.theEnd && step < 20000; step++) {
			if (drawer.showInstruction) {
				Screen.tap(activity, 180, 600);
			} else if (drawer.showScoreTable && drawer.getShowScoreTableK() == 2
					&& !((InputKingController) king.display.inputController).alreadyTapped) {
				scoreTables++;
				Screen.tap(activity, 180, 320);
			} else if (king.gamersTurn) {
				playALegalCard(activity, king);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// the arrow and the score table move by the wall clock
			if (drawer.drawRandomArrow || drawer.showScoreTable)
				Device.waitFor(30);
		}
		assertTrue(drawer.theEnd);
		assertEquals(14, scoreTables);
		// For every sign and stage, the scores of all players added together must be 96 for the
		// ALL stage and 16 for every other stage.
		for (KingSignEnum sign : KingSignEnum.values())
			for (KingStageEnum stage : KingStageEnum.values()) {
				int all = 0;
				for (KingPlayer player : king.getKingPlayersWheel().getPlayers())
					all += king.scoreTable.get(player).get(king.getNewKingComplexStage(stage, sign));
				assertEquals(sign + " " + stage, stage == KingStageEnum.ALL ? 96 : 16, all);
			}
		assertEquals(1, (int) db.getKingStatistics().get(DbLink.KING_GAMES_PLAYED));
		// A best finish pays 100 plus the drawer's sum and leaves 3 lives. Otherwise no money is
		// paid and 2 lives remain.
		assertEquals(drawer.gamerIsTheBest ? 100 + drawer.sum : 0, db.getGameMoney());
		assertEquals(drawer.gamerIsTheBest ? 3 : 2, db.getGameLifes(Main.GameEnum.KING));

		// Waits 9 s before tapping (250, 605), then runs the main looper for 1 s so the next
		// activity is started.
		Device.waitFor(9000);
		Screen.tap(activity, 250, 605);
		idle(1000);
		// a new user's first win opens the lottery instead of another game
		Intent next = nextStarted(drawer.gamerIsTheBest ? "LotteryActivity" : "KingActivity");
		if (!drawer.gamerIsTheBest)
			assertEquals(0, next.getIntExtra("gameNum", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aTrickGoesToTheHighestCardOfTheLedSuitAndScoresByTheDeal() {
		King king = newKing();
		List<KingPlayer> players = king.getKingPlayersWheel().getPlayers();
		// a club ten led, the king of hearts (off suit) beside it, a club queen and a club jack
		Card[] trick = {new Card("c", 10), new Card("h", 13), new Card("c", 12), new Card("c", 11)};
		// Each row holds the deal's stage, the points the trick gives its taker, and how many
		// cards the taker still holds. LAST_TWO gives 8 with one card left and 0 with two.
		Object[][] deals = {{KingStageEnum.BRIBES, 2, 1}, {KingStageEnum.HEARTS, 2, 1}, {KingStageEnum.BOYS, 4, 1},
				{KingStageEnum.QUEENS, 4, 1}, {KingStageEnum.KING, 16, 1}, {KingStageEnum.LAST_TWO, 8, 1},
				{KingStageEnum.LAST_TWO, 0, 2}, {KingStageEnum.ALL, 36, 1}};
		for (Object[] deal : deals) {
			king.stageEnum = (KingStageEnum) deal[0];
			// These are reset for every row so each deal starts from zero points and an open
			// round.
			king.kingRoundEnded = false;
			king.points = new HashMap<>();
			for (KingPlayer player : players)
				king.points.put(player, 0);
			// the cards the taker holds after this trick
			players.get(2).hand = new Hand(new ArrayList<>(Arrays.asList(new Card("d", 7), new Card("d", 8)).subList(0, (int) deal[2])));
			// Card i is played by player i, and every card gets table coordinates.
			for (int i = 0; i < 4; i++) {
				king.tableCards.add(trick[i]);
				king.playersCardsOnTableMap.put(trick[i], players.get(i));
				drawer(king).tableCardsCoords.put(trick[i], new Coords(100, 200));
			}
			king.calculateWinnerOfRound();
			// Player 2's club queen takes the trick: it is the highest club, and the king of
			// hearts is off suit.
			assertSame(players.get(2), king.winnerOfRound);
			assertEquals(deal[0] + " after " + deal[2], deal[1], king.points.get(players.get(2)));
			assertEquals(0, (int) king.points.get(players.get(1)));
			// Only the KING deal ends the round with this trick.
			assertEquals(deal[0] == KingStageEnum.KING, king.kingRoundEnded);
			assertTrue(king.tableCards.isEmpty());
		}
	}

	@Test
	public void thePersonFollowsTheLedSuitLeadsHeartsLastAndDropsTheKingOfHeartsWhenVoid() {
		King king = newKing();
		king.gamersTurn = true;
		Card club = new Card("c", 7), spade = new Card("s", 14), heart = new Card("h", 9), kingOfHearts = new Card("h", 13);
		deal(king, club, spade, heart, kingOfHearts);

		king.stageEnum = KingStageEnum.BRIBES;
		king.tableCards.add(new Card("c", 10));
		// With a club led, only the club may be played.
		assertEquals(Arrays.asList(true, false, false, false), mayPlay(king, club, spade, heart, kingOfHearts));
		king.tableCards.set(0, new Card("d", 10));
		// Without a diamond to follow a diamond lead, any card may be played in BRIBES.
		assertEquals(Arrays.asList(true, true, true, true), mayPlay(king, club, spade, heart, kingOfHearts));
		king.stageEnum = KingStageEnum.KING;
		// In the KING deal, a player with no diamond may play only the king of hearts.
		assertEquals(Arrays.asList(false, false, false, true), mayPlay(king, club, spade, heart, kingOfHearts));

		king.tableCards.clear();
		king.stageEnum = KingStageEnum.HEARTS;
		// When leading in HEARTS while holding other suits, the clubs and spades may be played but
		// the hearts may not.
		assertEquals(Arrays.asList(true, true, false, false), mayPlay(king, club, spade, heart, kingOfHearts));
		king.stageEnum = KingStageEnum.BRIBES;
		assertEquals(Arrays.asList(true, true, true, true), mayPlay(king, club, spade, heart, kingOfHearts));
		// With a hand of hearts only, hearts may be led.
		deal(king, heart, kingOfHearts);
		king.stageEnum = KingStageEnum.HEARTS;
		assertEquals(Arrays.asList(true, true), mayPlay(king, heart, kingOfHearts));
	}

	@Test
	public void aComputerDropsTheKingOfHeartsOrALoneCardAndTakesOrDucksTricksByTheSign() {
		King king = newKing();
		KingComp comp = (KingComp) king.getKingPlayersWheel().getOpponents().get(0);
		// A diamond queen is led, and the computer holds no diamond.
		king.tableCards.add(new Card("d", 12));
		comp.hand = new Hand(new ArrayList<>(Arrays.asList(new Card("s", 14), new Card("s", 13), new Card("c", 7), new Card("h", 13))));

		king.signEnum = KingSignEnum.NEGATIVE;
		king.stageEnum = KingStageEnum.KING;
		// Negative sign in the KING deal: the king of hearts is chosen.
		assertEquals(new Card("h", 13), comp.chooseCard());
		comp.hand.removeCard(new Card("h", 13));
		king.stageEnum = KingStageEnum.BRIBES;
		// Without the king of hearts, in BRIBES, the seven of clubs is chosen; it is the only
		// club.
		assertEquals(new Card("c", 7), comp.chooseCard());
		comp.hand.addCard(new Card("c", 8));
		// After a second club is added, the spade ace is chosen instead.
		assertEquals(new Card("s", 14), comp.chooseCard());
		king.signEnum = KingSignEnum.POSITIVE;
		// With a positive sign and the same hand, the seven of clubs is chosen.
		assertEquals(new Card("c", 7), comp.chooseCard());

		List<Card> diamonds = Arrays.asList(new Card("d", 9), new Card("d", 11), new Card("d", 13), new Card("d", 14));
		king.signEnum = KingSignEnum.NEGATIVE;
		// Against the led diamond queen, a negative sign picks the jack and a positive sign picks
		// the ace. Once two more diamonds lie on the table, the king is picked.
		assertEquals(new Card("d", 11), comp.chooseCard(diamonds));
		king.signEnum = KingSignEnum.POSITIVE;
		assertEquals(new Card("d", 14), comp.chooseCard(diamonds));
		king.tableCards.addAll(Arrays.asList(new Card("d", 2), new Card("d", 3)));
		assertEquals(new Card("d", 13), comp.chooseCard(diamonds));
	}

	@Test
	public void theLastDealEndsTheGameAndOnlyTheBestPersonWinsMoneyAndALife() {
		// the person takes 16 in a deal to take, a computer 10 in a deal to avoid
		King king = endWith(16, -10);
		assertTrue(drawer(king).theEnd);
		assertTrue(drawer(king).showScoreTable);
		assertTrue(drawer(king).gamerIsTheBest);
		assertEquals(16, drawer(king).sum);
		assertEquals(116, db.getGameMoney());
		assertEquals(3, db.getGameLifes(Main.GameEnum.KING));
		assertEquals(1, (int) db.getKingStatistics().get(DbLink.KING_GAMES_PLAYED));
		assertEquals(1, king.getGamesNum());

		// The second game ends on the same database: the money stays at 116, the lives fall to 2,
		// two games are counted, and getGamesNum is back at 0.
		king = endWith(-8, 4);
		assertFalse(drawer(king).gamerIsTheBest);
		assertTrue(drawer(king).gamerIsTheWorst);
		assertEquals(-8, drawer(king).sum);
		assertEquals(116, db.getGameMoney());
		assertEquals(2, db.getGameLifes(Main.GameEnum.KING));
		assertEquals(2, (int) db.getKingStatistics().get(DbLink.KING_GAMES_PLAYED));
		assertEquals(0, king.getGamesNum());
	}

	/** A new game after the last deal with the given totals: positive in a deal to take. */
	private King endWith(int gamer, int comp) {
		// Every player's score is zeroed for every stage and sign, then the two totals are
		// written. The game is placed at the positive ALL stage, so startNextStage runs past the
		// last deal.
		King king = newKing();
		for (KingPlayer player : king.getKingPlayersWheel().getPlayers())
			for (KingSignEnum sign : KingSignEnum.values())
				for (KingStageEnum stage : KingStageEnum.values())
					king.scoreTable.get(player).put(king.getNewKingComplexStage(stage, sign), 0);
		put(king, king.getKingPlayersWheel().getGamer(), gamer);
		put(king, king.getKingPlayersWheel().getOpponents().get(1), comp);
		king.signEnum = KingSignEnum.POSITIVE;
		king.stageEnum = KingStageEnum.ALL;
		king.startNextStage();
		return king;
	}

	private static void put(King king, KingPlayer player, int total) {
		// The sign of the total chooses the column, and its absolute value is stored under BRIBES;
		// for example, -10 stores 10 under negative BRIBES.
		KingSignEnum sign = total < 0 ? KingSignEnum.NEGATIVE : KingSignEnum.POSITIVE;
		king.scoreTable.get(player).put(king.getNewKingComplexStage(KingStageEnum.BRIBES, sign), Math.abs(total));
	}

	private static King newKing() {
		// create only, without start or resume. The instruction is switched off so touches reach
		// the cards.
		KingActivity activity = Robolectric.buildActivity(KingActivity.class).create().get();
		King king = (King) activity.display.getGame();
		drawer(king).showInstruction = false;
		return king;
	}

	private static KingDrawer drawer(King king) {
		return king.getDrawer();
	}

	private static void deal(King king, Card... cards) {
		king.getKingPlayersWheel().getGamer().hand = new Hand(new ArrayList<>(Arrays.asList(cards)));
		// The hand coordinates are reordered after the hand is replaced, so each card's x matches
		// its new place.
		king.getCoordsBox().reorderOrderedCardCoords();
	}

	/** Whether each card is picked up when the person presses it in the hand (then lets it go there). */
	private static List<Boolean> mayPlay(King king, Card... cards) {
		List<Boolean> result = new ArrayList<>();
		// The press is 5 px below the hand line and 1 px inside the card's left edge. takedCard is
		// read between DOWN and UP, and UP is sent 5 px lower, still within the hand.
		int y = king.getCoordsBox().getUserHandLine() + 5;
		for (Card card : cards) {
			int x = king.getCoordsBox().getOrderedCardCoords().get(card).getX() + 1;
			touch(king.display, MotionEvent.ACTION_DOWN, x, y);
			result.add(card.equals(king.takedCard));
			touch(king.display, MotionEvent.ACTION_UP, x, y + 5);
		}
		return result;
	}

	/** Drags the first card of the hand that it lets go up onto the table. */
	private static void playALegalCard(Activity activity, King king) {
		KingCoordinatesBox box = king.getCoordsBox();
		// The list is copied because playing a card changes the ordered cards.
		for (Card card : new ArrayList<>(box.getOrderedCards())) {
			int x = box.getOrderedCardCoords().get(card).getX() + 1, y = box.getUserHandLine() + 5;
			touch(activity, MotionEvent.ACTION_DOWN, x, y);
			// A card that was picked up is moved 150 px up and released there. Otherwise it is
			// released in place and the next card is tried.
			if (king.takedCard != null) {
				touch(activity, MotionEvent.ACTION_MOVE, x, y - 150);
				touch(activity, MotionEvent.ACTION_UP, x, y - 150);
				return;
			}
			touch(activity, MotionEvent.ACTION_UP, x, y);
		}
	}

	private static Main main(Activity menu) {
		return ((MainDisplay) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0)).getMain();
	}

	private static void touch(Object target, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		if (target instanceof Activity)
			((Activity) target).dispatchTouchEvent(event);
		else
			((View) target).onTouchEvent(event);
		event.recycle();
		// Device.idle runs after each event, before the next one.
		Device.idle();
	}

	/** Lets ms pass on the main looper at once (not on the wall clock), giving the render thread a frame. */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		Device.waitFor(100);
	}

	private static Intent nextStarted(String activity) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The component's class name must end with a dot and the given simple name.
		assertTrue(intent.getComponent().getClassName().endsWith("." + activity));
		return intent;
	}
}
