package com.zalrarex.android.cards_house.chests;

import android.content.Intent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.ChestsActivity;
import com.zalrarex.android.cards_house.cards.Bulk.BulkEnum;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A round of Chests as the settings screen starts it: the computer asks, takes, makes a chest and
 * wins, and the statistics count the game. Then the rules under it: the gamer's right and wrong
 * guesses, the computer's choices, chests and the winner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w360dp-h640dp-mdpi")
public class ChestsGameTest {

	ActivityController<ChestsActivity> controller;
	Chests chests;

	/** ChestsActivity with the extras that ChestsSettingsActivity puts. */
	Chests start(String playersNum, String... rules) {
		Device.prepare();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChestsActivity.class);
		intent.putExtra("playersNum", playersNum);
		intent.putExtra("deckSize", ChestsRules.STANDART_DECK);
		intent.putExtra("gameNum", 0);
		intent.putStringArrayListExtra("rules", new ArrayList<String>(Arrays.asList(rules)));
		controller = Robolectric.buildActivity(ChestsActivity.class, intent).setup();
		chests = (Chests) controller.get().display.getGame();
		return chests;
	}

	/** The hands, as "h 6 d 6" per player in the wheel's order, and the deck. */
	void deal(String deck, String... hands) {
		synchronized (chests.getDrawer()) {
			while (chests.deck.getNumberOfCards(true) > 0)
				chests.deck.pop();
			for (Card card : cards(deck))
				chests.deck.addCard(card);
			for (int i = 0; i < hands.length; i++) {
				chests.getChestsPlayersWheel().getPlayers().get(i).getHand().clearHand();
				for (Card card : cards(hands[i]))
					chests.getChestsPlayersWheel().getPlayers().get(i).takesCard(card);
			}
			chests.getCoordsBox().reorderOrderedCardCoords();
		}
	}

	static ArrayList<Card> cards(String s) {
		ArrayList<Card> cards = new ArrayList<Card>();
		String[] w = s.trim().isEmpty() ? new String[0] : s.trim().split(" ");
		for (int i = 0; i < w.length; i += 2)
			cards.add(new Card(w[i], w[i + 1]));
		return cards;
	}

	/** A tap as a finger gives it. */
	void tap(int x, int y) {
		controller.get().display.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		controller.get().display.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		Device.idle();
	}

	@After
	public void stop() {
		if (controller != null)
			controller.pause().stop().destroy();
	}

	@Test
	public void theComputerTakesMakesAChestAndWins() {
		start(ChestsRules.ONE_OPPONENT);
		ChestsComp comp = (ChestsComp) chests.getChestsPlayersWheel().getOpponents().get(0);
		ChestsPlayer gamer = chests.getChestsPlayersWheel().getGamer();
		int played = chests.dbLink.getChestsStatistics().get("chests_games_played");
		deal("", "h 6 d 6 c 6", "s 6");

		// What the arrow does once it stops at the computer.
		chests.getDrawer().startFromMe(comp);
		Device.waitFor(3500);
		assertEquals(BulkEnum.SIX, comp.getSelectedBulk());
		assertEquals(0, gamer.getHand().getCardsNumber());

		Device.waitFor(6000);
		assertTrue(comp.getChests().contains(BulkEnum.SIX));
		assertTrue(chests.getDrawer().theEnd);
		assertEquals(Chests.ChestsGameResult.LOSE, chests.gameResult);
		assertEquals(played + 1, (int) chests.dbLink.getChestsStatistics().get("chests_games_played"));
	}

	@Test
	public void theGamerGuessesRightThenGoesFishing() {
		start(ChestsRules.ONE_OPPONENT);
		ChestsComp comp = (ChestsComp) chests.getChestsPlayersWheel().getOpponents().get(0);
		ChestsPlayer gamer = chests.getChestsPlayersWheel().getGamer();
		chests.getDrawer().showInstruction = false;
		deal("c 10", "s 7 c 9", "h 7 d 8");
		// As when the dealt hands hold a chest: the gamer attacks the computer, and nothing has
		// urged the gamer yet when the first OK comes.
		chests.startGameAction();
		Device.waitFor(1600);
		ChestsCoordinatesBox box = chests.getCoordsBox();
		tap(box.getBulksCoords().get(BulkEnum.SEVEN).getX() + 5, box.getBulksCoords().get(BulkEnum.SEVEN).getY() + 5);
		tap(box.getOkCoords().getX() + 5, box.getOkCoords().getY() + 5);
		assertEquals(1, comp.getHand().getCardsNumber());
		assertTrue(comp.isTelling());
		Device.waitFor(3500);
		assertEquals(3, gamer.getHand().getCardsNumber());
		assertTrue(chests.isBulksAttackingState() && gamer.isAttacking());
		// The gamer asks again, and the computer urges the gamer on until the OK.
		assertEquals(ChestsComp.SayActionEnum.COME_ATTACK, chests.comeOnAction.sayEnum);

		tap(box.getBulksCoords().get(BulkEnum.EIGHT).getX() + 5, box.getBulksCoords().get(BulkEnum.EIGHT).getY() + 5);
		tap(box.getOkCoords().getX() + 5, box.getOkCoords().getY() + 5);
		assertTrue(chests.isNoneAttackingState());
		assertTrue(chests.getDrawer().isDeckBeats());
		assertEquals(1, comp.getHand().getCardsNumber());
	}

	@Test
	public void theComputerAsksOnlyWhatTheDefenderMayHold() {
		start(ChestsRules.ONE_OPPONENT, ChestsRules.QUAN, ChestsRules.COLOR, ChestsRules.SUIT);
		ChestsComp comp = (ChestsComp) chests.getChestsPlayersWheel().getOpponents().get(0);
		ChestsPlayer gamer = chests.getChestsPlayersWheel().getGamer();
		deal("c 10", "h 6 d 6 s 7 c 8 h 9", "c 6 s 6 h 7 d 8 c 9");
		CompBrain.PlayerChance known = comp.compBrain.playerChances.get(gamer);

		// The bulk just taken, and one the gamer is known not to hold, are not asked; a bulk known
		// to be held goes first.
		comp.addToTemporaryNonedBulks(BulkEnum.SIX);
		known.bulkExist.put(BulkEnum.SEVEN, CompBrain.ChanceEnum.NO);
		known.bulkExist.put(BulkEnum.NINE, CompBrain.ChanceEnum.YES);
		assertEquals(BulkEnum.NINE, comp.chooseBulk(gamer));
		known.bulkExist.put(BulkEnum.NINE, CompBrain.ChanceEnum.NO);
		assertEquals(BulkEnum.EIGHT, comp.chooseBulk(gamer));

		// Holding two sixes, the gamer may hold one or two; one was refused.
		comp.choosedBulkEnum = BulkEnum.SIX;
		known.bulkQuan.put(comp.compBrain.new BulkQuan(BulkEnum.SIX, 1), CompBrain.ChanceEnum.NO);
		assertEquals(2, comp.chooseQuan(gamer));
		// Both red sixes are the computer's: two sixes of the gamer are black.
		comp.choosedQuan = 2;
		assertEquals(Arrays.asList(Suit.SuitColorEnum.BLACK), comp.chooseColours(gamer));
		comp.choosedColours = Arrays.asList(Suit.SuitColorEnum.BLACK);
		assertEquals(new java.util.HashSet<Suit.SuitEnum>(Arrays.asList(Suit.SuitEnum.CLUBS, Suit.SuitEnum.SPADES)),
				new java.util.HashSet<Suit.SuitEnum>(comp.chooseSuits(gamer)));

		// An OK that is due after the attack has passed on is not pressed.
		chests.attackingStateEnum = Chests.AttackingStateEnum.BULKS;
		chests.getChestsPlayersWheel().setAttacking(comp);
		chests.getChestsPlayersWheel().setDefending(gamer);
		comp.turn();
		chests.getChestsPlayersWheel().setAttacking(gamer);
		Device.waitFor(3500);
		assertTrue(chests.isBulksAttackingState());
		assertFalse(comp.isChoosed());
		assertEquals(5, gamer.getHand().getCardsNumber());
	}

	@Test
	public void aChestIsTheWholeBulk() {
		start(ChestsRules.ONE_OPPONENT);
		ChestsPlayer comp = chests.getChestsPlayersWheel().getOpponents().get(0);
		ChestsPlayer gamer = chests.getChestsPlayersWheel().getGamer();
		deal("c 10", "d 7 c 7 s 7", "h 6 d 6 c 6 s 6 h 7");
		assertEquals(1, chests.checkChests().size());
		assertEquals(BulkEnum.SIX, chests.checkChests().get(gamer));

		chests.getChestsPlayersWheel().setAttacking(gamer);
		chests.getChestsPlayersWheel().setDefending(comp);
		chests.animateChests();
		assertEquals(1, gamer.getHand().getCardsNumber());
		Device.waitFor(1500);
		assertTrue(gamer.getChests().contains(BulkEnum.SIX));
		assertEquals(0, comp.getChestsNumber());
	}

	@Test
	public void moreChestsWinMoneyAndALifeAndEqualChestsDraw() {
		start(ChestsRules.ONE_OPPONENT);
		ChestsPlayer comp = chests.getChestsPlayersWheel().getOpponents().get(0);
		ChestsPlayer gamer = chests.getChestsPlayersWheel().getGamer();
		DbLink dbLink = new DbLink(controller.get());
		int money = dbLink.getGameMoney();
		int lifes = dbLink.getGameLifes(Main.GameEnum.CHESTS);
		gamer.addNewChest(BulkEnum.SIX);
		gamer.addNewChest(BulkEnum.SEVEN);
		comp.addNewChest(BulkEnum.EIGHT);

		chests.reallyCalculateWinner();
		assertEquals(Chests.ChestsGameResult.WIN, chests.gameResult);
		assertEquals(money + chests.calculateWinMoney(), dbLink.getGameMoney());
		assertEquals(lifes + 1, dbLink.getGameLifes(Main.GameEnum.CHESTS));
		assertEquals(1, chests.getGamesNum());

		comp.addNewChest(BulkEnum.NINE);
		chests.reallyCalculateWinner();
		assertEquals(Chests.ChestsGameResult.DRAW, chests.gameResult);
		assertEquals(money + chests.calculateWinMoney(), dbLink.getGameMoney());
		assertEquals(0, chests.getGamesNum());
	}
}
