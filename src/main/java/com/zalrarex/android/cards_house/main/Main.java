/*
 * Runs the main menu: it builds the card set allowed by purchased deck modes, owns the drawer,
 * sound player and database link, and switches to other activity screens. A selection lives in
 * selectedGame and follows the order of gamesList. turnLoadingOn sets the loading flag, which
 * InputMainController checks to ignore input. It then schedules a delayed Action that calls
 * startNextScreen or startNextAdditionalScreen, which ask MainActivity to show the target. Game
 * identifiers convert to and from lowercase strings through translateGameEnum and getGameEnum.
 */
package com.zalrarex.android.cards_house.main;

import android.graphics.Canvas;
import android.util.Log;
import android.widget.Toast;

import com.zalrarex.android.cards_house.MainActivity;
import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.cards.Bulk;
import com.zalrarex.android.cards_house.cards.Bulk.BulkEnum;
import com.zalrarex.android.cards_house.cards.Suit;
import com.zalrarex.android.cards_house.cards.Suit.SuitEnum;
import com.zalrarex.android.cards_house.chests.ChestsRules;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.db.DbLink;
import com.zalrarex.android.cards_house.db.DbLink.StatusesEnum;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer.DeckContentEnum;
import com.zalrarex.android.cards_house.main.MainDrawer.DurakVariantEnum;
import com.zalrarex.android.cards_house.media.SoundPleer;
import com.zalrarex.android.cards_house.media.SoundPleer.SoundEnum;

import java.util.ArrayList;
import java.util.List;

public class Main {
	public MainDisplay display;
	public MainCoordinatesBox coordsBox;
	public MainDrawer drawer;
	public MainActivity context;
	public boolean loading = false;
	public AdditionalScreensEnum loadingEnum = AdditionalScreensEnum.NONE;
	
	public long startLoadingMoment;
	public SoundPleer soundPleer;
	public DbLink dbLink;
	public Toast toaster;
	public List<GameEnum> gamesList;
	public GameEnum selectedGame;
	public List<BulkEnum> bulks;
	public List<SuitEnum> suits;
	public AdditionalScreensEnum tappedOnAdditionalScreenEnum = AdditionalScreensEnum.NONE;
	
	public Main(int width, int height, MainDisplay display, MainActivity context) {
		Log.e("cardello", "Main()");
		dbLink = new DbLink(context);
		this.context = context;
		toaster = Toast.makeText(context, "Инициализация тостера", Toast.LENGTH_LONG);
		coordsBox = new MainCoordinatesBox(width, height, this);
		CardSubDrawer.DeckContentEnum deckContent = DeckContentEnum.NORMAL;
		List<String> buyedChestModes = dbLink.getBuyedChestsModes();
		StatusesEnum fullDeck = dbLink.getModeStatus("full_deck");
		StatusesEnum bigDeck = dbLink.getModeStatus("big");
		// BIG is tested after FULL_DECK, so owning both kinds of upgrade gives BIG.
		if (buyedChestModes.contains(ChestsRules.BIG_DECK) || fullDeck.equals(StatusesEnum.BUYED)) {
			deckContent = DeckContentEnum.FULL_DECK;
		} 
		if (buyedChestModes.contains(ChestsRules.DOUBLE_DECK) || bigDeck.equals(StatusesEnum.BUYED)) {
			deckContent = DeckContentEnum.BIG;
		} 
		// BIG uses every suit and bulk; FULL_DECK drops the suits BLACK_DIAMONDS, RED_SPADES,
		// BLACK_HEARTS and RED_CLUBS; NORMAL drops those suits and also bulks TWO to FIVE.
		if (deckContent.equals(DeckContentEnum.BIG)) {
			suits = new ArrayList<Suit.SuitEnum>();
			for (SuitEnum suit : SuitEnum.values()) {
				suits.add(suit);
			}
			bulks = new ArrayList<Bulk.BulkEnum>();
			for (BulkEnum bulk : BulkEnum.values()) {
				bulks.add(bulk);
			}
		} else if (deckContent.equals(DeckContentEnum.FULL_DECK)) {
			suits = new ArrayList<Suit.SuitEnum>();
			for (SuitEnum suit : SuitEnum.values()) {
				if (!suit.equals(SuitEnum.BLACK_DIAMONDS) && !suit.equals(SuitEnum.RED_SPADES) && 
						!suit.equals(SuitEnum.BLACK_HEARTS) && !suit.equals(SuitEnum.RED_CLUBS)) {
					suits.add(suit);
				}
			}
			bulks = new ArrayList<Bulk.BulkEnum>();
			for (BulkEnum bulk : BulkEnum.values()) {
				bulks.add(bulk);
			}
		} else {
			suits = new ArrayList<Suit.SuitEnum>();
			for (SuitEnum suit : SuitEnum.values()) {
				if (!suit.equals(SuitEnum.BLACK_DIAMONDS) && !suit.equals(SuitEnum.RED_SPADES) && 
						!suit.equals(SuitEnum.BLACK_HEARTS) && !suit.equals(SuitEnum.RED_CLUBS)) {
					suits.add(suit);
				}
			}
			bulks = new ArrayList<Bulk.BulkEnum>();
			for (BulkEnum bulk : BulkEnum.values()) {
				if (!bulk.equals(BulkEnum.TWO) && !bulk.equals(BulkEnum.THREE) && 
						!bulk.equals(BulkEnum.FOUR) && !bulk.equals(BulkEnum.FIVE)) {
					bulks.add(bulk);
				}
			}
		}
		
		soundPleer = new SoundPleer(context, dbLink.isSoundOn(), dbLink.getSoundVolume());
		// The drawer receives the chosen deckContent, so the deck must be decided before this
		// line.
		drawer = new MainDrawer(context, width, height, this, deckContent, soundPleer);
		this.display = display;
		this.context = context;
		// This list sets the carousel order, so swipes step PYRAMID, DURAK, CHESTS, KING; the menu
		// opens on DURAK, the second entry.
		gamesList = new ArrayList<GameEnum>();
		gamesList.add(GameEnum.PYRAMID);
		gamesList.add(GameEnum.DURAK);
		gamesList.add(GameEnum.CHESTS);
		gamesList.add(GameEnum.KING);
		selectedGame = GameEnum.DURAK;
		Log.e("cardello", "MainFinish()");
	}
	
	public void draw(Canvas canvas) {
		drawer.draw(canvas);
	}

	/**
	 * Called from the buy dialog, which opens for CHESTS or KING; any game other than CHESTS is
	 * treated as KING here. Setting the flag to 2 stops the next icon tap from reopening the
	 * dialog and swaps in the game's picture, then the shown money is refreshed.
	 */
	public void buySelectedGame() {
		soundPleer.play(SoundEnum.LOSE_MONEY);
		dbLink.buyGame(selectedGame);
		if (selectedGame.equals(GameEnum.CHESTS)) {
			getDrawer().isChestsBuyed = 2;
			getDrawer().loadChestsOrKingPic(MainDrawer.CHESTS_PIC, R.drawable.game_chests);
		} else {
			getDrawer().isKingBuyed = 2;
			getDrawer().loadChestsOrKingPic(MainDrawer.KING_PIC, R.drawable.game_king);
		}
		getDrawer().updateMoney();
	}
	
	public static enum GameEnum {
		DURAK, PYRAMID, CHESTS, KING
	}

	public List<GameEnum> getGamesList() {
		return gamesList;
	}

	/**
	 * The loading guard lets only the first call count, so a double tap cannot start two
	 * transitions. It plays the start sound, releases the activity's player, stamps the start time
	 * and schedules startNextScreen after TimeConsts.MAIN_START_DELAYED_NEXT_SCREEN_ACTION.
	 */
	public void turnLoadingOn() {
		if (!loading) {
			soundPleer.play(SoundEnum.START);
			getContext().destroyPleer();
			loading = true;
			loadingEnum = AdditionalScreensEnum.NONE;
			startLoadingMoment = System.currentTimeMillis();
			// START NEXT SCREEN
			StartDelayedNextScreenAction action = new StartDelayedNextScreenAction(TimeConsts.MAIN_START_DELAYED_NEXT_SCREEN_ACTION);
			action.execute();
		}
	}

	/**
	 * Same steps as turnLoadingOn(), but records the target in loadingEnum and later opens that
	 * additional screen.
	 */
	public void turnLoadingOn(AdditionalScreensEnum where) {
		if (!loading) {
			soundPleer.play(SoundEnum.START);
			getContext().destroyPleer();
			loading = true;
			loadingEnum = where;
			startLoadingMoment = System.currentTimeMillis();
			// START NEXT SCREEN
			StartDelayedNextAdditionalScreenAction action = new StartDelayedNextAdditionalScreenAction(TimeConsts.MAIN_START_DELAYED_NEXT_SCREEN_ACTION, where);
			action.execute();
		}
	}

	/**
	 * NONE matches no branch, so nothing opens.
	 */
	public void startNextAdditionalScreen(AdditionalScreensEnum where) {
		if (where.equals(AdditionalScreensEnum.SHOP)) {
			showShop();
		} else if (where.equals(AdditionalScreensEnum.STATS)) {
			showStats();
		} else if (where.equals(AdditionalScreensEnum.SETTINGS)) {
			showSettings();
		} else if (where.equals(AdditionalScreensEnum.INFO)) {
			showInfo();
		}
	}
	
	/**
	 * For Durak with flag START or YES, the variant tapped in the chooser decides: SIMPLE opens
	 * the simple game, anything else the science screen, and the variant is reset to NONE either
	 * way. Durak with any other flag goes straight to the science screen.
	 */
	public void startNextScreen() {
		if (getSelectedGame().equals(GameEnum.DURAK)) {
			if (dbLink.getWhatsDurak().equals(DbLink.WhatDurakEnum.START)
					|| dbLink.getWhatsDurak().equals(DbLink.WhatDurakEnum.YES)) {
				if (getDrawer().tappedDurakVariant.equals(DurakVariantEnum.SIMPLE)) {
					getDrawer().tappedDurakVariant = DurakVariantEnum.NONE;
					getContext().startSimpleDurak();
				} else {
					getDrawer().tappedDurakVariant = DurakVariantEnum.NONE;
					getContext().showScience();
				}
			} else {
				getContext().showScience();
			}
		} else if (getSelectedGame().equals(GameEnum.PYRAMID)) {
			getContext().showPyramid();
		} else if (getSelectedGame().equals(GameEnum.CHESTS)) {
			getContext().showChests();
		} else if (getSelectedGame().equals(GameEnum.KING)) {
			getContext().showKing();
		}
	}
	
	public void showShop() {
		getContext().showShop();
	}
	
	public void showStats() {
		getContext().showStats();
	}

	public void showSettings() {
		getContext().showSettings();
	}

	public void showInfo() {
		getContext().showInfo();
	}

	public boolean getLoading() {
		return loading;
	}

	/**
	 * Deferred step that calls startNextScreen on the enclosing Main when the Action fires.
	 */
	public class StartDelayedNextScreenAction extends Action {
		
		public StartDelayedNextScreenAction(final int interval) {
			super(interval);
		}

		@Override
		protected void actionAction() {
			Main.this.startNextScreen();
		}

		@Override
		public Action copyForDelayedExecute() {
			return null;
		}
	}
	
	/**
	 * Like StartDelayedNextScreenAction, but carries the additional screen to open.
	 */
	public class StartDelayedNextAdditionalScreenAction extends Action {
		public AdditionalScreensEnum additionalScreensEnum;

		public StartDelayedNextAdditionalScreenAction(final int interval, AdditionalScreensEnum whichScreen) {
			super(interval);
			additionalScreensEnum = whichScreen;
		}

		@Override
		protected void actionAction() {
			Main.this.startNextAdditionalScreen(additionalScreensEnum);
		}

		@Override
		public Action copyForDelayedExecute() {
			return null;
		}
	}
	
	public void showScience() {
		// Requests a garbage collection before switching, which the JVM may ignore.
		System.gc();
		context.showScience();
	}

	public MainCoordinatesBox getCoordsBox() {
		return coordsBox;
	}

	public MainDrawer getDrawer() {
		return drawer;
	}

	public MainActivity getContext() {
		return context;
	}
	
	public GameEnum getSelectedGame() {
		return selectedGame;
	}
	
	public static enum AdditionalScreensEnum {
		SHOP,STATS,SETTINGS,INFO,NONE
	}

	/**
	 * Maps each game to its lowercase key, e.g. KING to "king"; getGameEnum is the inverse. Both
	 * throw RuntimeException for unknown input, and a null string makes getGameEnum fail with
	 * NullPointerException at equals.
	 */
	public static String translateGameEnum(GameEnum game) {
		String result;
		if (game.equals(GameEnum.DURAK)) {
			result = "durak";
		} else if (game.equals(GameEnum.PYRAMID)) {
			result = "pyramid";
		} else if (game.equals(GameEnum.KING)) {
			result = "king";
		} else if (game.equals(GameEnum.CHESTS)) {
			result = "chests";
		} else {
			throw new RuntimeException("Неизвестная игра " + game);
		}
		return result;
	}

	public static GameEnum getGameEnum(String gameString) {
		for (GameEnum game : GameEnum.values()) {
			if (gameString.equals(translateGameEnum(game))) {
				return game;
			}
		}
		throw new RuntimeException("Неизвестная игра " + gameString);
	}

	
}
