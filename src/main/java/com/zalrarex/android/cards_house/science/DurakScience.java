/*
 * Runs the screen where the player spends coins to turn Durak game modes on and off, and buys
 * modes with game money. The constructor loads stored coins, modes already on, money, mode
 * statuses and the saved view position from DbLink, then builds Coin objects and their screen
 * coordinates; drawing goes to DurakScienceDrawer. Turning a mode on or off goes through
 * addedRules and DbLink, while two tables map each mode to the modes it needs or excludes, which
 * ruleAvailable checks through the drawer. Alerts and blocked-rule messages are flags or fields
 * set at once and cleared after a TimeConsts interval. A game starts only through startLoadGame,
 * then LoadDarker, then startGame.
 */
package com.zalrarex.android.cards_house.science;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.widget.Toast;

import com.zalrarex.android.cards_house.DurakScienceActivity;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.durak.Rules;
import com.zalrarex.android.cards_house.graphics.Coords;
import com.zalrarex.android.cards_house.graphics.LoadingSubDrawer;
import com.zalrarex.android.cards_house.main.Main;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.science.elements.Coin;
import com.zalrarex.android.cards_house.science.elements.Rect;
import com.zalrarex.android.cards_house.science.elements.SchemeElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DurakScience {

	public DurakScienceDrawer drawer;
	
	public DurakScienceCoordinatesBox coordsBox;
	
	public DurakScienceActivity context;
	
	public int x;
	
	public int y;

	/**
	 * Coins still free to spend. removeCoin moves a coin from here to usedCoins and drops its
	 * entry from the coordinates map held by coordsBox.
	 */
	public List<Coin> coins;

	/**
	 * Coins taken by modes that are on. clearAddedRules hands these back to coins, except any the
	 * drawer is still animating.
	 */
	public List<Coin> usedCoins;
	
	/**
	 * Which lower panel is shown. isCoinsWatched, isTvWatched and isInfoWatched each test this
	 * against one enum value.
	 */
	public DowndisplayTypeEnum downdisplayType;
	
	public DurakScienceDisplay display;
	
	/**
	 * Coin count read from DbLink. removeCoin and addCoin do not change it; only the constructor
	 * and updateMoney refresh it.
	 */
	public int numberOfCoins;
	
	/**
	 * Element the player has selected. getTakedElementTechName casts it to Rect, so any element
	 * stored here must be a Rect.
	 */
	public SchemeElement takedElement;
	
	public SchemeElement markedElement;
	
	public int markedElementX;
	
	public int markedElementY;
	
	public boolean startGameButtonPressed;
	
	public boolean cancelButtonPressed;
	
	public boolean buyButtonPressed;
	
	public DbLink dbLink;
	
	public Toast toaster;
	
	private HashMap<String, Boolean> rules = new HashMap<String, Boolean>();
	
	/**
	 * Names of the modes now on. addToAddedRules and removeFromAddedRules keep it in step with
	 * DbLink, and the list never holds the same name twice.
	 */
	public ArrayList<String> addedRules;
	
	public int game_money;
	
	public SoundPleer soundPleer;

	/**
	 * Set by enableNotEnoughMoneyAlert and cleared by NotEnoughMoneyAlertDisabler after its
	 * interval.
	 */
	public boolean notEnoughMoney = false;
	
	public boolean ruleNotBuyed = false;
	
	/**
	 * Set by startLoadGame when the player has no lives left for Durak.
	 */
	public boolean notEnoughLifes = false;
	
	public LoadDarker loadDarker;
	
	/**
	 * The setting that blocks tryToAdd. NullifyAsyncTaskAsyncTask sets it back to null after its
	 * interval.
	 */
	public String blockedBy;
	
	public String tryToAdd;
	
	/**
	 * Settings that tryToAdd needs. NullifyAsyncTaskAsyncTask resets this to an empty list, not to
	 * null, so readers may iterate it without a null check once it has been cleared.
	 */
	public List<String> settingsNeeded;
	
	/**
	 * Maps a mode to the modes it needs. Built once in the constructor by generateRuleDepends.
	 */
	public HashMap<String, List<String>> ruleDepends;
	
	/**
	 * Maps a mode to the modes it cannot be combined with. Built once in the constructor by
	 * generateRuleDenieds.
	 */
	public HashMap<String, List<String>> ruleDenieds;
	
	/**
	 * Purchase status of each mode, keyed by mode name. It is reloaded from DbLink after
	 * clearAddedRules, updateMoney and buyMode, so reads between those calls may lag behind the
	 * database.
	 */
	public HashMap<String, DbLink.StatusesEnum> modesStatuses; 
	
	/**
	 * The order matters. dbLink must exist before the sound and coin setup that reads from it, and
	 * coins must exist before coordsBox.generateCoinsCoords. usedCoins must be created before the
	 * loop that calls removeCoin, because removeCoin adds to it. The context must be a
	 * DurakScienceActivity, or the cast throws ClassCastException.
	 */
	public DurakScience(int width, int height, DurakScienceDisplay display, Context context) {
		prepareRules();
		toaster = Toast.makeText(context, "Инициализация тостера", Toast.LENGTH_LONG);
		dbLink = new DbLink(context);
		coordsBox = new DurakScienceCoordinatesBox(width, height, this);
		soundPleer = new SoundPleer(context, dbLink.isSoundOn(), dbLink.getSoundVolume());
		drawer = new DurakScienceDrawer(context, this, soundPleer);
		List<String> onedModes = dbLink.getOnedModes();
		numberOfCoins = dbLink.getCoins();
		boolean tripleBuyed = dbLink.isPermanentDurakTriple();
		int chargedModes = 0;
		for(String s : onedModes)
			if(!(tripleBuyed && (s.equals("ruff") || s.equals("teeter") || s.equals("transfer"))))
				chargedModes++;
		// Coins are generated for the stored count plus one per charged on mode, because the loop
		// below removes one for each on mode it charges. That keeps coins.get(0) from running past
		// an empty list.
		generateCoins(numberOfCoins + chargedModes);
		coordsBox.generateCoinsCoords(coins);
		getDrawer().updateTrainingIfNecessary();
		this.display = display;
		this.context = (DurakScienceActivity) context;
		x = 0;
		y = 0;
		usedCoins = new ArrayList<Coin>();
		addedRules = new ArrayList<String>();
		// Each already-on mode takes back one coin, except ruff, teeter and transfer once the
		// permanent triple is bought. For example, 5 stored coins and 2 on modes, one of them ruff
		// with triple bought, gives 6 coins minus 1, so 5 remain.
		for(String s : onedModes) {
			addedRules.add(s);
			if(!(tripleBuyed && (s.equals("ruff") || s.equals("teeter") || s.equals("transfer"))))
				removeCoin(coins.get(0));
		}
		game_money = dbLink.getGameMoney();
		downdisplayType = DowndisplayTypeEnum.COINS;
		ruleDepends = generateRuleDepends();
		ruleDenieds = generateRuleDenieds();
		modesStatuses = dbLink.getModesStatuses();
		loadDarker = new LoadDarker(context, width, height);
		// Saved parameters are read by position: index 0 is x, 1 is y and 2 is the coordinate box
		// cell. x and y are assigned directly here, so the negative clamp in setX and setY does
		// not apply to them.
		List<Integer> savedParams = dbLink.getScienceParameters();
		x = savedParams.get(0);
		y = savedParams.get(1);
		getCoordsBox().cell = savedParams.get(2);
	}
	
	/**
	 * A null canvas is skipped, so a frame with no surface draws nothing instead of failing in the
	 * drawer.
	 */
	public void draw(Canvas canvas) {
		if(canvas != null)
			drawer.draw(canvas);
	}
	
	/**
	 * Builds a new map on every call. Each key is a mode and its list holds the modes it needs,
	 * for example ace_not_ruff lists ruff and double_ruff. Some values, such as "transfer ruff",
	 * join two mode names in one string and are stored as written.
	 */
	public HashMap<String, List<String>> generateRuleDepends() {
		HashMap<String, List<String>> ruleDepends = new HashMap<String, List<String>>();
		List<String> ac1 = new ArrayList<String>();
		ac1.add("ruff");
		ac1.add("double_ruff");
		ruleDepends.put("ace_not_ruff", ac1);
		List<String> tds1 = new ArrayList<String>();
		tds1.add("teeter");
		ruleDepends.put("teeter_order", tds1);
		List<String> bl1 = new ArrayList<String>();
		bl1.add("boring");
		ruleDepends.put("boring_judge", bl1);
		List<String> mtp1 = new ArrayList<String>();
		mtp1.add("mad_tea_party");
		ruleDepends.put("tea_party_random", mtp1);
		List<String> c11 = new ArrayList<String>();
		c11.add("any_attack");
		ruleDepends.put("stop_pickled", c11);
		List<String> t11 = new ArrayList<String>();
		t11.add("any_defence");
		ruleDepends.put("defence_order", t11);
		List<String> direct1 = new ArrayList<String>();
		direct1.add("empty");
		ruleDepends.put("empty_async", direct1);
		List<String> direct2 = new ArrayList<String>();
		direct2.add("transfer");
		ruleDepends.put("beat_transfer", direct2);
		List<String> direct3 = new ArrayList<String>();
		direct3.add("transfer");
		ruleDepends.put("part_transfer", direct3);
		List<String> direct4 = new ArrayList<String>();
		direct4.add("transfer ruff");
		direct4.add("transfer double_ruff");
		ruleDepends.put("transfer_ruff_stop", direct4);
		List<String> direct5 = new ArrayList<String>();
		direct5.add("transfer ruff");
		direct5.add("transfer double_ruff");
		ruleDepends.put("transfer_travel", direct5);
		List<String> direct6 = new ArrayList<String>();
		direct6.add("japanese ruff");
		direct6.add("japanese double_ruff");
		ruleDepends.put("japanese_ruff", direct6);
		return ruleDepends;
	}
	
	/**
	 * Builds a new map on every call, mapping each mode to the modes it excludes. Pairs are not
	 * always listed both ways: triple excludes armenian, but boring excludes armenian without
	 * armenian's list holding only boring. chuukese has the longest list, with seven modes.
	 */
	public HashMap<String, List<String>> generateRuleDenieds() {
		HashMap<String, List<String>> ruleDepends = new HashMap<String, List<String>>();
		List<String> d1 = new ArrayList<String>();
		d1.add("double_ruff");
		ruleDepends.put("ruff", d1);
		List<String> d2 = new ArrayList<String>();
		d2.add("ruff");
		ruleDepends.put("double_ruff", d2);
		List<String> t12 = new ArrayList<String>();
		t12.add("triple");
		ruleDepends.put("pairs", t12);
		List<String> p12 = new ArrayList<String>();
		p12.add("pairs");
		p12.add("armenian");
		ruleDepends.put("triple", p12);
		List<String> an1 = new ArrayList<String>();
		an1.add("triple");
		an1.add("boring");
		an1.add("chuukese");
		an1.add("heap");
		ruleDepends.put("armenian", an1);
		List<String> an2 = new ArrayList<String>();
		an2.add("chuukese");
		an2.add("heap");
		ruleDepends.put("second_try", an2);
		List<String> an3 = new ArrayList<String>();
		an3.add("chuukese");
		an3.add("heap");
		ruleDepends.put("second_try", an3);
		List<String> an4 = new ArrayList<String>();
		an4.add("armenian");
		ruleDepends.put("boring", an4);
		List<String> an5 = new ArrayList<String>();
		an5.add("armenian");
		an5.add("second_try");
		an5.add("poker");
		an5.add("heap");
		an5.add("arithmetic");
		an5.add("empty");
		an5.add("full");
		ruleDepends.put("chuukese", an5);
		List<String> an6 = new ArrayList<String>();
		an6.add("armenian");
		an6.add("second_try");
		an6.add("poker");
		an6.add("chuukese");
		an6.add("arithmetic");
		an6.add("empty");
		an6.add("full");
		ruleDepends.put("heap", an6);
		List<String> an7 = new ArrayList<String>();
		an7.add("heap");
		an7.add("chuukese");
		ruleDepends.put("arithmetic", an7);
		List<String> an8 = new ArrayList<String>();
		an8.add("empty");
		an8.add("chuukese");
		an8.add("heap");
		ruleDepends.put("full", an8);
		List<String> an9 = new ArrayList<String>();
		an9.add("full");
		an9.add("chuukese");
		an9.add("heap");
		ruleDepends.put("empty", an9);
		return ruleDepends;
	}
	
	/**
	 * Replaces the whole coin list with new coins numbered 0 to n-1. A count of zero or less gives
	 * an empty list.
	 */
	public void generateCoins(int numberOfCoins) {
		coins = new ArrayList<Coin>();
		for(int i = 0; i < numberOfCoins; i++) {
			coins.add(new Coin(i));
		}
	}
	
	/**
	 * Besides adding the coin to the list, this raises the stored count in DbLink and gives the
	 * coin a screen position. It does not change the numberOfCoins field.
	 */
	public void addCoin(Coin coin) {
		coins.add(coin);
		dbLink.addCoin();
		coordsBox.addCoinCoord(coin);
	}
	
	/**
	 * Coins still in the drawer's animatedCoins map are not added back here, and they leave
	 * usedCoins all the same. clearOnedModes receives the old list before addedRules is replaced,
	 * and the statuses are reloaded afterwards so they match the database.
	 */
	public void clearAddedRules() {
		for(Coin coin : usedCoins)
			if(!getDrawer().animatedCoins.values().contains(coin))
				addCoin(coin);
		usedCoins = new ArrayList<Coin>();
		dbLink.clearOnedModes(addedRules);
		addedRules = new ArrayList<String>();
		modesStatuses = dbLink.getModesStatuses();
	}
	
	/**
	 * DbLink is only written when the name is new, so a repeated call does nothing. This does not
	 * take a coin; removeCoin does that separately.
	 */
	public void addToAddedRules(String ruleName) {
		if(!addedRules.contains(ruleName)) {
			addedRules.add(ruleName);
			dbLink.turnModeOn(ruleName);
		}
	}
	
	/**
	 * The String argument selects remove(Object), so the mode name itself is removed and not an
	 * index.
	 */
	public void removeFromAddedRules(String ruleName) {
		if(addedRules.contains(ruleName)) {
			addedRules.remove(ruleName);
			dbLink.turnModeOff(ruleName);
		}
	}
	
	/**
	 * Raises the flag at once. The Action subclass, built with a TimeConsts interval, clears it
	 * again through actionAction.
	 */
	public void enableNotEnoughMoneyAlert() {
		notEnoughMoney = true;
		NotEnoughMoneyAlertDisabler notEnoughMoneyAlertDisabler = new NotEnoughMoneyAlertDisabler(TimeConsts.DURAK_SCIENCE_NOT_ENOUGH_MONEY_ALERT_DISABLER_ACTION);
		notEnoughMoneyAlertDisabler.execute();
	}
	
	public void enableRuleNotBuyedAlert() {
		ruleNotBuyed = true;
		RuleNotBuyedAlertDisabler ruleNotBuyedAlertDisabler = new RuleNotBuyedAlertDisabler(TimeConsts.DURAK_SCIENCE_RULE_NOT_BUYED_DISABLER_ACTION);
		ruleNotBuyedAlertDisabler.execute();
	}
	
	public void disableNotEnoughMoneyAlert() {
		notEnoughMoney = false;
	}
	public void disableNotEnoughLifesAlert() {
		notEnoughLifes = false;
	}
	
	public void disableRuleNotBuyedAlert() {
		ruleNotBuyed = false;
	}
	
	/**
	 * Positive lives start the darkening animation, and LoadDarker.doWhenReady then calls
	 * startGame. With zero lives the notEnoughLifes alert is raised instead and clears itself
	 * after its interval.
	 */
	public void startLoadGame() {
		if(dbLink.getGameLifes(Main.GameEnum.DURAK) > 0)
			loadDarker.startDarking();
		else{
			notEnoughLifes = true;
			NotEnoughLifesAlertDisabler notEnoughLifesAlertDisabler = new NotEnoughLifesAlertDisabler(TimeConsts.DURAK_SCIENCE_NOT_ENOUGH_LIFES_ALERT_DISABLER_ACTION);
			notEnoughLifesAlertDisabler.execute();
		}
	}
	
	/**
	 * Requests a stop and spins until the drawer sets both confirmation flags. It then waits 1100
	 * ms, recycles the drawer, asks for garbage collection and hands control to the activity. It
	 * is run from LoadDarker.doWhenReady.
	 */
	public void startGame() {
		drawer.stopDrawing = true;
		// busy-wait until the drawer confirms it has stopped
		while(!drawer.yesStopDrawing || !drawer.yesYesStopDrawing) {
			float f = new Random().nextFloat()*new Random().nextFloat();
		}
		try {
			// An interruption shortens the wait and is ignored, so the handoff continues anyway.
			Thread.sleep(1100);
		} catch (InterruptedException e) {}
		if(drawer != null) {
			drawer.recycle();
		}
		System.gc();
		context.startGame();
	}
	
	/**
	 * Rebuilds the coin list from the stored count, so coins in usedCoins are not created again
	 * here. It also lays out fresh coordinates for the new coins and reloads money and statuses.
	 */
	public void updateMoney() {
		game_money = dbLink.getGameMoney();
		numberOfCoins = dbLink.getCoins();
		generateCoins(numberOfCoins);
		coordsBox.generateCoinsCoords(coins);
		modesStatuses = dbLink.getModesStatuses();
	}
	
	/**
	 * Records which setting blocks the mode being added. The pair is cleared to null by
	 * NullifyAsyncTaskAsyncTask after its interval.
	 */
	public void settingBlockedBy(String setting, String to) {
		tryToAdd = to;
		blockedBy = setting;
		NullifyAsyncTaskAsyncTask nullify = new NullifyAsyncTaskAsyncTask(TimeConsts.DURAK_SCIENCE_NULLIFY_ASYNC_TASK_ACTION);
		nullify.execute();
	}
	
	/**
	 * Wraps the single setting in a new list and shares the same timed reset as the list version
	 * below.
	 */
	public void settingNeeded(String setting, String to) {
		List<String> settings = new ArrayList<String>();
		settings.add(setting);
		settingsNeeded = settings;
		tryToAdd = to;
		NullifyAsyncTaskAsyncTask nullify = new NullifyAsyncTaskAsyncTask(TimeConsts.DURAK_SCIENCE_NULLIFY_ASYNC_TASK_ACTION);
		nullify.execute();
	}
	
	public void settingNeeded(List<String> settings, String to) {
		settingsNeeded = settings;
		tryToAdd = to;
		NullifyAsyncTaskAsyncTask nullify = new NullifyAsyncTaskAsyncTask(TimeConsts.DURAK_SCIENCE_NULLIFY_ASYNC_TASK_ACTION);
		nullify.execute();
	}

	public DurakScienceCoordinatesBox getCoordsBox() {
		return coordsBox;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		// Negative values clamp to 0, so -15 stores 0 and 40 stores 40.
		if(x<0)this.x=0;else this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		if(y<0)this.y=0;else this.y = y;
	}

	public SchemeElement getTakedElement() {
		return takedElement;
	}

	public void setTakedElement(SchemeElement takedElement) {
		this.takedElement = takedElement;
	}

	public SchemeElement getMarkedElement() {
		return markedElement;
	}

	public void setMarkedElement(SchemeElement markedElement) {
		this.markedElement = markedElement;
	}

	public int getMarkedElementX() {
		return markedElementX;
	}

	public void setMarkedElementX(int markedElementX) {
		this.markedElementX = markedElementX;
	}

	public int getMarkedElementY() {
		return markedElementY;
	}

	public void setMarkedElementY(int markedElementY) {
		this.markedElementY = markedElementY;
	}

	public ArrayList<String> getAddedRules() {
		return addedRules;
	}
	
	public String getBlockedBy() {
		return blockedBy;
	}
	
	public String getTryToAdd() {
		return tryToAdd;
	}

	public List<String> getSettingsNeeded() {
		return settingsNeeded;
	}
	
	public int getGameMoney() {
		return game_money;
	}
	
	private void prepareRules() {
		rules.put("full_deck", false);
		rules.put("chipping", false);
		rules.put("doublen", false);
		rules.put("big", false);
		rules.put("ruff", false);
		rules.put("ace_not_ruff", false);
		rules.put("six_beats_ace", false);
		rules.put("no_suit", false);
		rules.put("double_ruff", false);
		rules.put("japanese", false);
		rules.put("japanese_ruff", false);
		rules.put("teeter", false);
		rules.put("teeter_order", false);
		rules.put("pairs", false);
		rules.put("triple", false);
		rules.put("transfer", false);
		rules.put("transfer_ruff_stop", false);
		rules.put("transfer_travel", false);
		rules.put("beat_transfer", false);
		rules.put("part_transfer", false);
		rules.put("armenian", false);
		rules.put("second_try", false);
		rules.put("poker", false);
		rules.put("albanian", false);
		rules.put("boring", false);
		rules.put("boring_judge", false);
		rules.put("gentle", false);
		rules.put("american", false);
		rules.put("empty", false);
		rules.put("empty_async", false);
		rules.put("full", false);
		rules.put("chuukese", false);
		rules.put("arithmetic", false);
		rules.put("heap", false);
	}
	
	public boolean isTvWatched() {
		return downdisplayType == DowndisplayTypeEnum.MODES;
	}
	
	public boolean isCoinsWatched() {
		return downdisplayType == DowndisplayTypeEnum.COINS;
	}
	
	public boolean isInfoWatched() {
		return downdisplayType == DowndisplayTypeEnum.INFO;
	}
	
	public int getNumberOfCoins() {
		return numberOfCoins;
	}
	
	public DurakScienceDrawer getDrawer() {
		return drawer;
	}

	/**
	 * Removes the first coordinates entry whose coin equals the removed one. The break leaves the
	 * loop right after that removal, so iteration does not go on over the changed key set.
	 */
	public void removeCoin(Coin removingCoin) {
		addUsedCoin(removingCoin);
		coins.remove(removingCoin);
		for(Coords coords : coordsBox.getCoinsCoords().keySet()){
			if(coordsBox.getCoinsCoords().get(coords).equals(removingCoin)){
				coordsBox.getCoinsCoords().remove(coords);
				break;
			}
		}
	}
	
	public void addUsedCoin(Coin coin) {
		usedCoins.add(coin);
	}
	
	public void switchTo(DowndisplayTypeEnum down) {
		downdisplayType = down;
	}
	
	/**
	 * Looks up the string resource named "mode_name_" plus the rule. If no such resource exists,
	 * getIdentifier returns 0 and getString throws Resources.NotFoundException.
	 */
	public String getCaptionByRule(String rule) {
		return context.getResources().getString(context.getResources().getIdentifier("mode_name_"+rule, "string", context.getPackageName()));
	}
	
	public String getMoneyByRule(String rule) {
		return "";
	}
	
	public String getTakedElementString() {
		return getTakedElement() != null ? getCaptionByRule(getTakedElementTechName()) : "";
	}
	
	/**
	 * Returns "" when nothing is selected, and callers that pass this on to DbLink then query with
	 * an empty name.
	 */
	public String getTakedElementTechName() {
		return getTakedElement() != null ? ((Rect) getTakedElement()).getName() : "";
	}
	
	/**
	 * Reads the resources mode_description_<name>_0, _1 and so on until a lookup throws
	 * NotFoundException, which ends the loop. If resources _0 to _2 exist, the fourth lookup
	 * throws and the list holds 3 entries. If _0 is missing, the list is empty.
	 */
	public List<String> getDescriptionsByRule() {
		List<String> descriptions = new ArrayList<String>();
		int i = 0;
		try {
			while(true) {
				String descriptionName = "mode_description_"+getTakedElementTechName()+"_"+String.valueOf(i);
				String description = context.getResources().getString(context.getResources().getIdentifier(descriptionName, "string", context.getPackageName()));
				descriptions.add(description);
				i++;
			}
		} catch (Resources.NotFoundException e) {}
		return descriptions;
	}
	
	/**
	 * Modes listed in Rules.getRulesDifferentProfit show the raw profit with a coin word after it.
	 * Every other mode shows the profit divided by 100, so a stored 150 is shown as "1.5".
	 */
	public String getTakedElementProfit() {
		int profitInt = dbLink.getProfitForMode(getTakedElementTechName());
		return Rules.getRulesDifferentProfit().contains(getTakedElementTechName()) ? String.valueOf(profitInt)+" монеты" : String.valueOf(((float) profitInt) / 100);
	}
	
	public void pressStartGameButton() {
		startGameButtonPressed = true;
	}
	
	public void unpressStartGameButton() {
		startGameButtonPressed = false;
	}
	
	public boolean isStartGameButtonPressed() {
		return startGameButtonPressed;
	}
	
	/**
	 * Besides setting the flag, this returns the lower panel to the coin view.
	 */
	public void pressCancelButton() {
		cancelButtonPressed = true;
		switchTo(DowndisplayTypeEnum.COINS);
	}
	
	/**
	 * After the purchase, updateMoney reloads money, coins and statuses so the new status is
	 * visible. The panel switches to coins even when nothing is selected.
	 */
	public void buyMode() {
		if(getTakedElement() != null) {
			dbLink.buyMode(getTakedElementTechName());
			updateMoney();
		}
		switchTo(DowndisplayTypeEnum.COINS);
	}
	
	public void unpressCancelButton() {
		cancelButtonPressed = false;
	}
	
	public void pressBuyButton() {
		buyButtonPressed = true;
	}
	
	public void unpressBuyButton() {
		buyButtonPressed = false;
	}
	
	public boolean isBuyButtonPressed() {
		return buyButtonPressed;
	}
	
	public boolean isCancelButtonPressed() {
		return cancelButtonPressed;
	}
	
	public DbLink.StatusesEnum getModeStatus(String modeName) {
		return modesStatuses.get(modeName);
	}
	
	public HashMap<String, List<String>> getRuleDepends() {
		return ruleDepends;
	}
	
	public HashMap<String, List<String>> getRuleDenieds() {
		return ruleDenieds;
	}
	
	/**
	 * All four tests must pass: the mode is not already on, its status is BUYED, the drawer
	 * reports its needed modes on, and the drawer reports its excluded modes off.
	 */
	public boolean ruleAvailable(String modeName) {
		return !addedRules.contains(modeName) && getModeStatus(modeName)==DbLink.StatusesEnum.BUYED && drawer.dependsOned(modeName) && drawer.deniedsOffed(modeName);
	}
	
	/**
	 * Uses the same test as isLearning: a mode can be bought only while its status is LEARNING.
	 */
	public boolean buyRuleAvailable(String modeName) {
		return getModeStatus(modeName)==DbLink.StatusesEnum.LEARNING;
	}
	
	public boolean isLearning(String modeName) {
		return getModeStatus(modeName)==DbLink.StatusesEnum.LEARNING;
	}
	
	public Context getContext() {
		return context;
	}
	
	public DbLink getDbLink() {
		return dbLink;
	}
	
	public boolean isBuyButtonActive() {
		return getTakedElement() != null && isLearning(getTakedElementTechName());
	}
	
	/**
	 * Compares the money loaded here with the DbLink price of the selected mode. With nothing
	 * selected, the price is asked for an empty name.
	 */
	public boolean moneyEnough() {
		return game_money >= dbLink.getPriceForMode(getTakedElementTechName());
	}
	
	public static enum DowndisplayTypeEnum {
		COINS,
		MODES,
		INFO
	}
	
	public static enum RuleStateEnum {
		FOR_BUY,
		AVAILABLE,
		ONED,
		DISABLED;
	}

	/**
	 * Inner class, so its action clears the flag on the enclosing DurakScience.
	 * copyForDelayedExecute returns a fresh instance with the same interval.
	 */
	public class NotEnoughMoneyAlertDisabler extends Action {
		public NotEnoughMoneyAlertDisabler(int interval) {
			super(interval);
		}
		
		@Override
		protected void actionAction() {
			disableNotEnoughMoneyAlert();
		}
		
		@Override
		public Action copyForDelayedExecute() {
			return new NotEnoughMoneyAlertDisabler(interval);
		}
	}
	
	public class RuleNotBuyedAlertDisabler extends Action {
		public RuleNotBuyedAlertDisabler(int interval) {
			super(interval);
		}
		
		@Override
		protected void actionAction() {
			disableRuleNotBuyedAlert();
		}
		
		@Override
		public Action copyForDelayedExecute() {
			return new RuleNotBuyedAlertDisabler(interval);
		}
	}
	
	public class NotEnoughLifesAlertDisabler extends Action {
		public NotEnoughLifesAlertDisabler(int interval) {
			super(interval);
		}
		
		@Override
		protected void actionAction() {
			disableNotEnoughLifesAlert();
		}
		
		@Override
		public Action copyForDelayedExecute() {
			return new NotEnoughLifesAlertDisabler(interval);
		}
	}
	
	/**
	 * Sleeps the interval on a background thread and always returns 0. onPostExecute then runs on
	 * the UI thread and resets the blocked-rule message fields.
	 */
	public class NullifyAsyncTaskAsyncTask extends AsyncTask<String, Integer, Long> {
		
		private int interval;
		
		public NullifyAsyncTaskAsyncTask(int interval) {
			this.interval = interval;
		}
		
		@Override
		protected Long doInBackground(String... params) {
			long sleeped = 0;
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {}
			return sleeped;
		}
		protected void onPostExecute(Long result) {
			blockedBy = null;
			tryToAdd = null;
			settingsNeeded = new ArrayList<String>();
		}
	}
	
	/**
	 * Once the loading darkness is ready, doWhenReady runs startGame and only then clears darking,
	 * so darking stays set for the whole handoff.
	 */
	public class LoadDarker extends LoadingSubDrawer {
		
		public LoadDarker(Context context, int width, int height) {
			super(context, width, height);
		}
		
		@Override
		public void doWhenReady() {
			DurakScience.this.startGame();
			darking = false;
		}
	}

}
