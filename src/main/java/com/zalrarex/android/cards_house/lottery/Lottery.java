/*
 * Runs a lottery mini-game and builds its prize pool. The constructor collects prize keys: stored
 * ones from the database, then money and coin amounts, then life keys per game, and only for the
 * chests and king games when their bought flags are set. After the drawer exists it starts two
 * timers. ChangeCellAction keeps moving the highlight to a random unstopped cell until every cell
 * is stopped, then the next-phase animation is scheduled. stopCell reacts to a tap according to
 * the drawer's current phase. savePrize parses the key the drawer reports as won and credits the
 * database.
 */
package com.zalrarex.android.cards_house.lottery;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zalrarex.android.cards_house.LotteryActivity;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.graphics.Drawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Lottery {
	public LotteryDrawer drawer;
	public LotteryCoordinatesBox coordsBox;
	public ChangeCellAction changeCellAction;
	public ComeTapAction comeTapAction;
	public DbLink dbLink;
	public SoundPleer soundPleer;
	public Toast toaster;
	public List<String> shirts;
	public List<String> arenas;

	//ключи возможных призов
	public List<String> lockeds;
	
	public LotteryDisplay display;
	public LotteryActivity context;

	
	/**
	 * Prefixes used to build prize keys of the form prefix_amount or lifes_game_count, for example
	 * "money_50" or "lifes_durak_2"; savePrize depends on these underscore-separated parts.
	 */
	public static String MONEY = "money";
	public static String COINS = "coins";
	public static String LIFES = "lifes";
	public static String BLACK_LIFES = "black_lifes";
	public static String PYRAMID = "pyramid";
	public static String DURAK = "durak";
	public static String CHESTS = "chests";
	public static String KING = "king";
	
	public Lottery(int maxX, int maxY ,LotteryDisplay display, Context context) {
		toaster = toaster.makeText(context, "Инициализация тостера", Toast.LENGTH_LONG);
		
		coordsBox = new LotteryCoordinatesBox(maxX, maxY, this);
		dbLink = new DbLink(context);
		
		
		this.lockeds = dbLink.getLockeds();
		
		List<Integer> moneys = new ArrayList<Integer>();
		moneys.add(10);
		moneys.add(20);
		moneys.add(50);
		moneys.add(99);
		
		for (Integer item : moneys) {
			lockeds.add(MONEY + "_" + String.valueOf(item));
		}
		
		List<Integer> coins = new ArrayList<Integer>();
		coins.add(1);
		coins.add(3);
		coins.add(5);

		for (Integer item : coins) {
			lockeds.add(COINS + "_" + String.valueOf(item));
		}
		
		//жизни, pyramid
		List<Integer> lifes = new ArrayList<Integer>();
		dbLink.checkGameLifesAndAddIfNecessary(Main.GameEnum.PYRAMID);
		List<Long> interval = dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.PYRAMID);
		
		
		// Life prizes are offered only when unlimited lives are not bought and the third and
		// fourth values of the returned list differ. One life is always added; a difference over 1
		// adds two lives, and over 2 adds three. For example, values 4 and 6 give "_1" and "_2".
		if (!dbLink.isUnlimitedLifesBuyed(Main.GameEnum.PYRAMID) && interval.get(2)
				!= interval.get(3)) {
			
			lockeds.add(LIFES + "_" + PYRAMID + "_1");
			if (interval.get(3) - interval.get(2) > 1)
				lockeds.add(LIFES + "_" + PYRAMID + "_2");
			if (interval.get(3) - interval.get(2) > 2)
				lockeds.add(LIFES + "_" + PYRAMID + "_3");
		}
		
		
		
		//жизни, durak
		dbLink.checkGameLifesAndAddIfNecessary(Main.GameEnum.DURAK);
		interval = dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.DURAK);
		
		if (!dbLink.isUnlimitedLifesBuyed(Main.GameEnum.DURAK) && interval.get(2)
				!= interval.get(3)) {
			lockeds.add(LIFES + "_" + DURAK + "_1");
			if (interval.get(3) - interval.get(2) > 1)
				lockeds.add(LIFES + "_" + DURAK + "_2");
			if (interval.get(3) - interval.get(2) > 2)
				lockeds.add(LIFES + "_" + DURAK + "_3");
		}
		
		
		if (dbLink.getChestsBuyedFlag()) {
			//жизни, CHESTS
			dbLink.checkGameLifesAndAddIfNecessary(Main.GameEnum.CHESTS);
			interval = dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.CHESTS);
			
			if (!dbLink.isUnlimitedLifesBuyed(Main.GameEnum.CHESTS) && interval.get(2)
					!= interval.get(3)) {
				lockeds.add(LIFES + "_" + CHESTS + "_1");
				if (interval.get(3) - interval.get(2) > 1)
					lockeds.add(LIFES + "_" + CHESTS + "_2");
				if (interval.get(3) - interval.get(2) > 2)
					lockeds.add(LIFES + "_" + CHESTS + "_3");
			}
		}
		
			
		if (dbLink.getKingBuyedFlag()) {
			//жизни, KING
			dbLink.checkGameLifesAndAddIfNecessary(Main.GameEnum.KING);
			interval = dbLink.getLastGameDateAndAddLifeInterval(Main.GameEnum.KING);
			
			if (!dbLink.isUnlimitedLifesBuyed(Main.GameEnum.KING) && interval.get(2)
					!= interval.get(3)) {
				lockeds.add(LIFES + "_" + KING + "_1");
				if (interval.get(3) - interval.get(2) > 1)
					lockeds.add(LIFES + "_" + KING + "_2");
				if (interval.get(3) - interval.get(2) > 2)
					lockeds.add(LIFES + "_" + KING + "_3");
			}
		}
		
		for (String item : lockeds) {
		}
		
		soundPleer = new SoundPleer(context, dbLink.isSoundOn(),
				dbLink.getSoundVolume());
		// The drawer must exist before changeCell runs below, because changeCell reads its cells.
		drawer = new LotteryDrawer(context, this,
				soundPleer);
		
		this.display = display;
		this.context = (LotteryActivity) context;
		
		
		// The field is still unset here, so this branch always runs. changeCell highlights a first
		// cell and may schedule its own timer, which is then cancelled and replaced by one with a
		// delay of 0 to 399, so the first switch comes sooner than later ones.
		if (changeCellAction == null) {
			changeCell();
			
			if (changeCellAction != null)
				changeCellAction.cancelTask();
			changeCellAction = new ChangeCellAction(new Random().nextInt(400));
			changeCellAction.execute();
		}
		
		comeTapAction = new ComeTapAction(TimeConsts.LOTTERY_COME_TAP_ACTION);
		comeTapAction.execute();
		
		arenas = new ArrayList<String>();
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.BLACK_OILCLOTH));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.BLUE_OILCLOTH));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.CARPET));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.GRASS));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.GREEN_OILCLOTH));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.RED_OILCLOTH));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.STONE));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.WATER));
		arenas.add(Drawer.translateArena(Drawer.ArenaEnum.WOOD));
	}
	
	/**
	 * Built lazily on first call and then reused.
	 */
	public List<String> getShirts() {
		if (shirts == null) {
			shirts = new ArrayList<String>();
			
			shirts.add(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_CLASSIC));
			shirts.add(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_FANCYWORK));
			shirts.add(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_WHITELINES));
			shirts.add(Drawer.translateShirt(Drawer.ShirtEnum.SHIRT_RED));
		}
		
		return shirts;
	}
	
	/**
	 * Asks for a garbage collection before handing control back to the activity.
	 */
	public void resumeGame() {
		System.gc();
		context.resumeGame();
	}
	
	public LotteryCoordinatesBox getCoordsBox() {
		return coordsBox;
	}
	
	public void draw(Canvas canvas) {
		drawer.draw(canvas);
	}

	public LotteryDrawer getDrawer() {
		return drawer;
	}

	/**
	 * Cancelling the pending timer first stops two timers from both moving the highlight. After
	 * every selection is cleared, one random unstopped cell is selected and the next switch comes
	 * after 750 to 1499. When no unstopped cell remains, the cycle stops and only the delayed
	 * next-phase animation is scheduled.
	 */
	public void changeCell() {
		if (changeCellAction != null)
			changeCellAction.cancelTask();
	
		for (LotteryCell cell : this.drawer.lotteryCells) {
			cell.disableSelected();
		}
		
		if (this.drawer.getUnstoppedCells().size() > 0){
			LotteryCell item = this.drawer.getUnstoppedCells().get(new Random().nextInt(this.drawer.getUnstoppedCells().size()));
			item.enableSelected();
			
			changeCellAction = new ChangeCellAction(new Random().nextInt(750) + 750);
			changeCellAction.execute();
		}
		else {
			StartNextPhaseAnimationDelayedAction nextPhase = new
					StartNextPhaseAnimationDelayedAction(
							TimeConsts.LOTTERY_NEXT_PHASE_ANIMATION_DELAYED_ACTION);
			nextPhase.execute();
		}
	}
	
	/**
	 * Any tap hides the come-tap hint and restarts its timer: 10000 normally, or 30000 in the
	 * second phase, so the hint reappears only after that much idle time.
	 */
	public void stopCell(MotionEvent event) {
		if (getDrawer().comeTapIndicator)
			getDrawer().comeTapIndicator = false;
		comeTapAction.cancelTask();
		int delay = 10000;
		
		if (drawer.isSecondPhase())
			delay = 30000;
		
		comeTapAction =  new ComeTapAction(delay);
		comeTapAction.execute();
		
		
		// In the first phase, the highlighted cell is marked and stopped. changeCell then selects
		// among the cells still unstopped, so a tap when one cell is left leads to the next-phase
		// animation.
		if (drawer.isFirstPhase()) {
			for (LotteryCell item : this.drawer.lotteryCells) {
				if (item.isSelected()) {
					getDrawer().startDrawOk(item, event);
					item.stop();
					changeCell();
					break;
				}
			}
		}
		else if (drawer.isSecondPhase()) {
			// The stopWheel check lets only the first tap stop the wheel; later taps in this phase
			// do nothing.
			if (!drawer.stopWheel) {
				getDrawer().startDrawOkToCenter(event);
				drawer.startStopWheel();
			}
		}
		else if (drawer.isSecondWithHalf()) {
			// In the intermediate phase a tap only takes effect once the drawer reports a factor
			// of exactly 1. It then sets the exit flag and starts darkening the screen.
			if (getDrawer().getSecondWithHalfK() == 1) {
				getDrawer().resetLoader.turnExitFlagOn();
				getDrawer().resetLoader.startDarking();
			}
		}
	}
	
	
	/**
	 * Each run calls changeCell, which schedules the next ChangeCellAction, so the highlight keeps
	 * moving until a stop or all cells are stopped.
	 */
	public class ChangeCellAction extends Action {
		
		public ChangeCellAction(int interval) {
			super(interval);
		}

		@Override
		public void actionAction() {
			changeCell();
		}
		
		@Override
		public Action copyForDelayedExecute() {
			return new ChangeCellAction(interval);
		}
		
	}
	
	public void delayedStartSecondPhase() {
		GoToSecondPhaseAction goToPhaseTwo = new 
				GoToSecondPhaseAction(drawer.FIRST_WITH_HALF_DELAY);
		goToPhaseTwo.execute();
	}
	
    public class StartNextPhaseAnimationDelayedAction extends Action {
    	
		public StartNextPhaseAnimationDelayedAction(int interval) {
			super(interval);	
		}

		@Override
		protected void actionAction() {
			drawer.startNextPhaseAnimation();
		}

		@Override
		public Action copyForDelayedExecute() {
			return new StartNextPhaseAnimationDelayedAction(interval);
		}
    }
	
    public class GoToSecondPhaseAction extends Action {
    	
		public GoToSecondPhaseAction(int interval) {
			super(interval);	
		}

		@Override
		protected void actionAction() {
			
			// Records the time of the phase change right after switching, for the drawer's phase
			// animation.
			drawer.goToSecondPhase();
			
			drawer.startNextPhaseAnimationTime = System.currentTimeMillis();	
		}

		@Override
		public Action copyForDelayedExecute() {
			return null;
		}
    }
    
	
    public class ComeTapAction extends Action {
		public ComeTapAction(int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			// Only sets the flag; the drawer decides how to show the hint.
			getDrawer().comeTapIndicator = true;
		}

		@Override
		public Action copyForDelayedExecute() {
			return new ComeTapAction(interval);
		}
    }

	
	/**
	 * Reads the modes through a new database link and copies them into an ArrayList.
	 */
	public ArrayList<String> getAddedRules() {
    	DbLink dbLink = new DbLink(context);
		List<String> rules = dbLink.getOnedModes();
		ArrayList<String> rulesToExit = new ArrayList<String>();
		
		for (String rule : rules) {
			rulesToExit.add(rule);
		}
		
		return rulesToExit;
	}
	
	public List<String> getLockeds() {
		return lockeds;
	}
	
	public String getLockedName() {
		return drawer.getLotteryPrize();
	}
	
	/**
	 * Returns the first prize key whose picture equals the drawer's prize; when no key matches, it
	 * throws instead of returning null.
	 */
	public String getLockedNameByPict() {
		for (String key : lockeds) {
			if (drawer.getLotteryPrize().equals(drawer.getPics().get(key))) {
				return key;
			}
		}
		
		throw new RuntimeException("Неизвестный локед или не работает equals в getLockedNameByPict");
	}
	
	
	/**
	 * Dispatch is by substring in a fixed order. "money_50" adds 50 money. "coins_3" adds a coin
	 * three times. "lifes_durak_2" resolves the game from "durak" and adds two lives. Any other
	 * key is stored as a prize name.
	 */
	public void savePrize() {
		if (getLockedName().contains(MONEY + "_")) {
			dbLink.addMoney(Integer.parseInt(getLockedName().split("_")[1]));
		}
		else if (getLockedName().contains(COINS + "_"))
			for (int i = 0; i < Integer.valueOf(getLockedName().split("_")[1]); i++) {
				dbLink.addCoin();
			}
		else if (getLockedName().contains(LIFES + "_")) {
			Main.GameEnum game;
			
			game = Main.getGameEnum(getLockedName().split("_")[1]);
		
			int quan = Integer.parseInt(getLockedName().split("_")[2]);
			for (int i = 0; i < quan; i++) {
				dbLink.addGameLife(game);
			}
		}
		else {
			dbLink.savePrize(getLockedName());
		}
	}

	public List<String> getArenas() {
		return arenas;
	}
}
