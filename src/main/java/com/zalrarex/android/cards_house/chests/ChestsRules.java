/*
 * Holds the options chosen for a game: player count, deck type and seven on/off rule flags, and
 * maps them to string keys. getAllRules lists every key, while getPlayersNumString,
 * getChestsDeckEnumString and getChestsRules turn the current settings into the keys that apply.
 * Deck queries compare chestsDeckEnum; the other getters return the fields as set in the
 * constructor.
 */
package com.zalrarex.android.cards_house.chests;

import java.util.ArrayList;
import java.util.List;

/**
 * Данные о правилах игры
 */
public class ChestsRules {

	public int playersNum;
	public ChestsDeckEnum chestsDeckEnum;
	public boolean quantity;
	public boolean colours;
	public boolean suits;
	public boolean absence;
	public boolean randomDirection;
	public boolean emptyDeck;
	public boolean visibleChest;
	
	/**
	 * Keys for opponent counts; getPlayersNumString picks one from playersNum.
	 */
	public static String ONE_OPPONENT = "one_opponent";
	public static String TWO_OPPONENTS = "two_opponents";
	public static String THREE_OPPONENTS = "three_opponents";
	
	/**
	 * Keys for deck types; getChestsDeckEnumString maps SMALL_DECK to STANDART_DECK and
	 * SUPER_BIG_DECK to DOUBLE_DECK.
	 */
	public static String STANDART_DECK = "standart_deck";
	public static String BIG_DECK = "big_deck";
	public static String DOUBLE_DECK = "double_deck";
	
	/**
	 * Keys for the seven optional rules, one per boolean field.
	 */
	public static String QUAN = "quan";
	public static String COLOR = "color";
	public static String SUIT = "suit";
	public static String ABSENCE = "absence";
	public static String RANDOM_DIRECTION = "random_direction";
	public static String EMPTY_DECK = "empty_deck";
	public static String VISIBLE_CHESTS = "visible_chests";
	
	public static List<String> getAllRules() {
		// A new list each call, ordered opponent keys, then deck keys, then rule keys.
		List<String> allRules = new ArrayList<String>();
		allRules.add(ONE_OPPONENT);
		allRules.add(TWO_OPPONENTS);
		allRules.add(THREE_OPPONENTS);
		allRules.add(STANDART_DECK);
		allRules.add(BIG_DECK);
		allRules.add(DOUBLE_DECK);
		allRules.add(QUAN);
		allRules.add(COLOR);
		allRules.add(SUIT);
		allRules.add(ABSENCE);
		allRules.add(RANDOM_DIRECTION);
		allRules.add(EMPTY_DECK);
		allRules.add(VISIBLE_CHESTS);
		return allRules;
	}

	/**
	 * 
	 * @param playersNum количество игроков
	 * @param decks тип колоды
	 * @param quantity правило "количество"
	 * @param colours правило "цвета"
	 * @param suits правило "масти"
	 * @param absence правило "отсутствие"
	 * @param randomDirection правило "рандомное направление"
	 * @param emptyDeck правило "пустая колода"
	 * @param visibleChest правило "видимые сундуки"
	 */
	public ChestsRules(int playersNum, ChestsDeckEnum decks, boolean quantity,
			boolean colours, boolean suits, boolean absence, boolean randomDirection,
			boolean emptyDeck, boolean visibleChest) {

		this.playersNum = playersNum;
		this.chestsDeckEnum = decks;
		this.quantity = quantity;
		this.colours = colours;
		this.suits = suits;
		this.absence = absence;
		this.randomDirection = randomDirection;
		this.emptyDeck = emptyDeck;
		this.visibleChest = visibleChest;
		
	}

	public int getPlayersNum() {
		return playersNum;
	}
	
	public String getPlayersNumString() {
		// 2 gives one opponent, 3 gives two, and any other value, 4 or otherwise, gives
		// THREE_OPPONENTS.
		if (playersNum == 2) {
			return ONE_OPPONENT;
		} else if (playersNum == 3) {
			return TWO_OPPONENTS;
		} else return THREE_OPPONENTS;
	}

	public ChestsDeckEnum getChestsDeckEnum() {
		return chestsDeckEnum;
	}
	
	public String getChestsDeckEnumString() {
		// Any deck other than SMALL_DECK and BIG_DECK falls to DOUBLE_DECK.
		if (chestsDeckEnum.equals(ChestsDeckEnum.SMALL_DECK)) {
			return STANDART_DECK;
		} else if (chestsDeckEnum.equals(ChestsDeckEnum.BIG_DECK)) {
			return BIG_DECK;
		} else return DOUBLE_DECK;
		
	}

	public ArrayList<String> getChestsRules() {
		// Keys of enabled rules only, in field order; empty when every flag is off.
		ArrayList<String> chestsRules = new ArrayList<String>();
		if (this.quantity) {
			chestsRules.add(QUAN);
		}
		if (this.colours) {
			chestsRules.add(COLOR);	
		}
		if (this.suits) {
			chestsRules.add(SUIT);	
		}
		if (this.absence) {
			chestsRules.add(ABSENCE);	
		}
		if (this.randomDirection) {
			chestsRules.add(RANDOM_DIRECTION);	
		}
		if (this.emptyDeck) {
			chestsRules.add(EMPTY_DECK);	
		}
		if (this.visibleChest) {
			chestsRules.add(VISIBLE_CHESTS);	
		}
		return chestsRules;
	} 
	
	public boolean isSmallDeck() {
		return chestsDeckEnum.equals(ChestsDeckEnum.SMALL_DECK);
	}
	
	public boolean isBigDeck() {
		return chestsDeckEnum.equals(ChestsDeckEnum.BIG_DECK);
	}
	
	public boolean isSuperBigDeck() {
		return chestsDeckEnum.equals(ChestsDeckEnum.SUPER_BIG_DECK);
	}
	
	public boolean isQuantity() {
		return quantity;
	}

	public boolean isColours() {
		return colours;
	}

	public boolean isSuits() {
		return suits;
	}

	public boolean isAbsence() {
		return absence;
	}

	public boolean isRandomDirection() {
		return randomDirection;
	}

	public boolean isEmptyDeck() {
		return emptyDeck;
	}

	public boolean isVisibleChest() {
		return visibleChest;
	}

	/**
	 * SUPER_BIG_DECK makes ChestsPlayer.checkChests use 8-card chests; the other decks use 4.
	 */
	public enum ChestsDeckEnum {

		SMALL_DECK,
		BIG_DECK,
		SUPER_BIG_DECK
	}
}
