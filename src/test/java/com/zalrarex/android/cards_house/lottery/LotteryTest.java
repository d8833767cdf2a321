/*
 * Tests the lottery through a LotteryActivity built directly, with the game that opened it as the
 * game extra. setup is used where the test taps the screen and waits in real time; create alone is
 * used where the test drives the drawer's fields itself. A prize is a string: money_N and coins_N
 * add N to the saved money or coins, lifes_durak_N adds lives, and any other value names a locked
 * item to unlock. The wheel test sets stopWheelMoment and startNextPhaseAnimationTime relative to
 * the current time instead of waiting for the wheel.
 */
package com.zalrarex.android.cards_house.lottery;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.zalrarex.android.cards_house.LotteryActivity;
import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.device.Device;
import com.zalrarex.android.cards_house.device.ShadowDeviceSurfaceView;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.main.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The lottery a game opens: its cells stop one after another, the wheel stops on a cell, that
 * cell's prize is given and saved, and a tap leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
public class LotteryTest {

	@Test
	public void aLotteryStopsItsCellsAndWheelGivesThePrizeAndLeaves() {
		LotteryActivity activity = start(true).get();
		Lottery lottery = lotteryOf(activity);
		DbLink dbLink = lottery.dbLink;
		// Money, coins and the locked list are read before play so the prize can be checked as a
		// difference.
		int money = dbLink.getGameMoney();
		int coins = dbLink.getCoins();
		List<String> lockeds = dbLink.getLockeds();
		Device.waitFor(500);

		for (int i = 0; i < 6; i++) {
			// There are six cells at first, and each tap stops one: 6, 5, down to 1, then none.
			assertEquals(6 - i, lottery.getDrawer().getUnstoppedCells().size());
			Screen.tap(activity, 240, 400);
		}
		assertTrue(lottery.getDrawer().getUnstoppedCells().isEmpty());
		Device.waitFor(2500);
		assertTrue(lottery.getDrawer().isSecondPhase());

		Screen.tap(activity, 240, 400);
		// Polls every 200 ms, for at most 9 s, until the second phase is half over.
		for (int waited = 0; waited < 9000 && !lottery.getDrawer().isSecondWithHalf(); waited += 200)
			Device.waitFor(200);
		String prize = lottery.getDrawer().getLotteryPrize();
		// The number is the part after the underscore; for example, money_20 gives 20.
		if (prize.startsWith("money_"))
			assertEquals(money + Integer.parseInt(prize.split("_")[1]), dbLink.getGameMoney());
		else if (prize.startsWith("coins_"))
			assertEquals(coins + Integer.parseInt(prize.split("_")[1]), dbLink.getCoins());
		else
			assertTrue(lockeds.contains(prize) && !dbLink.getLockeds().contains(prize));

		Device.waitFor(1200);
		Screen.tap(activity, 240, 400);
		Device.waitFor(800);
		assertTrue(activity.isFinishing());
	}

	/**
	 * After the stop the wheel slows down to a stand over getTimeDeltaEq(), never turning back,
	 * and the cell its turn brings to the top wins.
	 */
	@Test
	public void theWheelCoastsToAStandAndTheCellOnTopWins() {
		Lottery lottery = lotteryOf(start(false).get());
		LotteryDrawer drawer = lottery.getDrawer();
		LotteryCoordinatesBox box = lottery.getCoordsBox();
		int slowing = box.getTimeDeltaEq();
		drawer.stopWheel = true;
		for (LotteryCell cell : drawer.lotteryCells)
			cell.selectedLocked = cell.cellEnum.name().toLowerCase();

		int lastAngle = Integer.MIN_VALUE;
		// Five moments after the stop, from 0 to twice the slowing time. The angle read at each
		// must never be smaller than the one before.
		for (int sinceStop : new int[] {0, slowing / 4, slowing / 2, slowing, slowing * 2}) {
			stopWheel(drawer, sinceStop, 3000);
			int angle = box.getSecondPhaseAngle();
			assertTrue(angle >= lastAngle);
			lastAngle = angle;
		}

		for (LotteryCell cell : drawer.lotteryCells) {
			drawer.phase = LotteryDrawer.PhaseEnum.SECOND;
			// top is the wheel angle that brings this cell to the top; for example, a rotate angle
			// of 90 gives 270, and 0 gives 0.
			int top = (360 - box.getRotateAngle(cell.cellEnum)) % 360;
			// full speed (360 a second) up to the stop, then half of it on average while slowing
			int fullSpeed = ((top * 1000 - 180 * slowing) % 360000 + 360000) % 360000 / 360 + 1000;
			// The stop is placed a second more than the slowing time ago, so the wheel already
			// stands.
			stopWheel(drawer, slowing + 1000, fullSpeed);
			// The difference is wrapped into -180 to 179 and must be within 2 degrees of zero.
			assertEquals(0, ((box.getSecondPhaseAngle() - top) % 360 + 540) % 360 - 180, 2);
			drawer.choosePrize();
			assertEquals(cell.selectedLocked, drawer.getLotteryPrize());
			assertTrue(drawer.isSecondWithHalf());
		}
	}

	@Test
	public void everyKindOfPrizeIsGivenAndSaved() {
		Lottery lottery = lotteryOf(start(false).get());
		DbLink dbLink = lottery.dbLink;
		// Two Durak lives are lost first. The lifes_durak_2 win below must then add exactly 2 to
		// the count read after that.
		dbLink.loseGameLife(Main.GameEnum.DURAK);
		dbLink.loseGameLife(Main.GameEnum.DURAK);
		int money = dbLink.getGameMoney();
		int coins = dbLink.getCoins();
		int lifes = dbLink.getGameLifes(Main.GameEnum.DURAK);

		win(lottery, "money_20");
		assertEquals(money + 20, dbLink.getGameMoney());
		win(lottery, "coins_3");
		assertEquals(coins + 3, dbLink.getCoins());
		win(lottery, "lifes_durak_2");
		assertEquals(lifes + 2, dbLink.getGameLifes(Main.GameEnum.DURAK));

		String arena = Drawer.translateArena(Drawer.ArenaEnum.STONE);
		String shirt = Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_RED);
		String opponent = Comphead.translateBrain(Comphead.CompheadBrainEnum.GRANNY);
		// Each item must be locked before its win and unlocked after it, and must then appear in
		// the matching list of unlocked arenas, shirts or brains.
		for (String locked : new String[] {arena, shirt, opponent}) {
			assertTrue(dbLink.getLockeds().contains(locked));
			win(lottery, locked);
			assertFalse(dbLink.getLockeds().contains(locked));
		}
		assertTrue(dbLink.getUnlockedArenas().contains(Drawer.ArenaEnum.STONE));
		assertTrue(dbLink.getUnlockedShirts().contains(Drawer.ShirtEnum.SHIRT_RED));
		assertTrue(dbLink.getUnlockedBrains().contains(opponent));
	}

	@Test
	public void leavingTheLotteryDatesTheLastPlayOfTheGameThatOpenedIt() {
		LotteryActivity activity = start(true, Main.GameEnum.PYRAMID).get();
		DbLink dbLink = lotteryOf(activity).dbLink;
		long durak = dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.DURAK).get(0);
		long pyramid = dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.PYRAMID).get(0);
		Device.waitFor(500);

		// kill_me must move the last-play date of PYRAMID forward and leave the DURAK date
		// unchanged.
		activity.kill_me();
		assertTrue(dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.PYRAMID).get(0) > pyramid);
		assertEquals(durak, (long) dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.DURAK).get(0));
	}

	private static ActivityController<LotteryActivity> start(boolean shown) {
		return start(shown, Main.GameEnum.DURAK);
	}

	/**
	 * Music is switched off first: the device stand-in's one-second track, looping, floods the
	 * main looper of a run this long.
	 */
	private static ActivityController<LotteryActivity> start(boolean shown, Main.GameEnum game) {
		Device.prepare();
		new DbLink(RuntimeEnvironment.getApplication()).updateMusicOn(false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LotteryActivity.class);
		intent.putExtra("game", Main.translateGameEnum(game));
		ActivityController<LotteryActivity> controller = Robolectric.buildActivity(LotteryActivity.class, intent);
		// setup takes the activity through start and resume; create alone builds it without
		// showing it.
		return shown ? controller.setup() : controller.create();
	}

	private static Lottery lotteryOf(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return ((LotteryDisplay) content.getChildAt(0)).getLottery();
	}

	private static void stopWheel(LotteryDrawer drawer, int sinceStop, int fullSpeed) {
		// The stop is placed sinceStop ms ago, and the phase start fullSpeed ms before the stop.
		drawer.stopWheelMoment = System.currentTimeMillis() - sinceStop;
		drawer.startNextPhaseAnimationTime = drawer.stopWheelMoment - fullSpeed;
	}

	/** The wheel stands unturned, so TOP_LEFT is on top and its entry is the prize. */
	private static void win(Lottery lottery, String prize) {
		LotteryDrawer drawer = lottery.getDrawer();
		// The second phase starts now, with the wheel not stopped. Only TOP_LEFT holds the prize,
		// and every other cell holds none.
		drawer.phase = LotteryDrawer.PhaseEnum.SECOND;
		drawer.stopWheel = false;
		drawer.startNextPhaseAnimationTime = System.currentTimeMillis();
		for (LotteryCell cell : drawer.lotteryCells)
			cell.selectedLocked = cell.cellEnum == LotteryCell.LotteryCellEnum.TOP_LEFT ? prize : "none";
		drawer.choosePrize();
		assertEquals(prize, drawer.getLotteryPrize());
	}
}
