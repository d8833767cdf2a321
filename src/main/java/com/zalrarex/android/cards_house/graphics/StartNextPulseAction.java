/*
 * Adds one pulse to the lottery drawer on each run, then starts the next run. It picks a random
 * free grid cell and removes it from freePulseCoords. It then writes that cell's suit, its pixel
 * position and its start time into the drawer's pulseSuits, pulseCoords and pulseMoments maps, in
 * that order. Before each write it sleeps in 5 ms steps while dontTouchPulse is set. A new
 * instance with interval 120 is created and executed after every run until stopPulse is set.
 */
package com.zalrarex.android.cards_house.graphics;

import android.util.Log;

import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.lottery.LotteryDrawer;

import java.util.Random;

public class StartNextPulseAction extends Action {

	public LotteryDrawer lotteryDrawer;

	public StartNextPulseAction(int interval, LotteryDrawer lotteryDrawer) {
		super(interval);
		this.lotteryDrawer = lotteryDrawer;
	}

	@Override
	protected void actionAction() {

		Random random = new Random();

		// A cell is only chosen while at least two free cells remain, so the last free cell is
		// never taken.
		if (lotteryDrawer.freePulseCoords.size() > 1) {

			Coords choosedNewCoord = lotteryDrawer.freePulseCoords.get(random
					.nextInt(lotteryDrawer.freePulseCoords.size()));

			if (choosedNewCoord != null) {
				// Removing the cell first stops later runs from choosing it again.
				lotteryDrawer.freePulseCoords.remove(choosedNewCoord);

				// wait until the drawer releases the pulse maps
				while (lotteryDrawer.dontTouchPulse) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {

					}
				}
				lotteryDrawer.pulseSuits
						.put(choosedNewCoord, lotteryDrawer.suits.get(random
								.nextInt(lotteryDrawer.suits.size())));

				// The flag is checked again before each separate map write, not once for all
				// three.
				while (lotteryDrawer.dontTouchPulse) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {

					}
				}
				// The box is split into a 4 by 6 grid, and the pulse gets a random pixel inside
				// its cell. For example, with a width of 480, cells are 120 wide, and cell x = 2
				// gives an x from 240 to 359.
				lotteryDrawer.pulseCoords.put(choosedNewCoord, new Coords(
						choosedNewCoord.getX()
								* (lotteryDrawer.lottery.getCoordsBox().width / 4)
								+ random.nextInt(lotteryDrawer.lottery
										.getCoordsBox().width / 4),
						choosedNewCoord.getY()
								* (lotteryDrawer.lottery.getCoordsBox().height / 6)
								+ random.nextInt(lotteryDrawer.lottery
										.getCoordsBox().height / 6)));

				while (lotteryDrawer.dontTouchPulse) {
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {

					}
				}
				lotteryDrawer.pulseMoments.put(choosedNewCoord,
						System.currentTimeMillis());
			}
		}

		// The chain only ends when another run sees stopPulse set.
		if (!lotteryDrawer.stopPulse) {
			Log.e("cardello", "next pulse action");
			StartNextPulseAction startNextPulseAction = new StartNextPulseAction(
					120, lotteryDrawer);
			startNextPulseAction.execute();
		}

	}

	@Override
	public Action copyForDelayedExecute() {
		// The copy keeps the same interval and drawer.
		return new StartNextPulseAction(interval, lotteryDrawer);
	}

}
