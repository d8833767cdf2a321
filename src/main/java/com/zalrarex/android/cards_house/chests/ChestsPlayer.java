/*
 * Holds one seat's game state: its name, a status the wheel switches between none, attacking,
 * defending and relaxing, the hand of cards, and the ranks (BulkEnum) collected as chests. Cards
 * come in through takesCard; checkChests then counts cards per rank and records a chest for each
 * rank whose count equals the chest size; getCardsByBulkAndRemoveThem pulls every card of a rank
 * out of the hand. The has* queries test the hand against a rank, an exact count, or an exact set
 * of colours or suits. Subclasses say whether the seat is the computer and which rank, count,
 * colours and suits it selected. Equality and hashing use only the name.
 */
package com.zalrarex.android.cards_house.chests;

import com.zalrarex.android.cards_house.cards.Bulk.BulkEnum;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.cards.Suit.SuitColorEnum;
import com.zalrarex.android.cards_house.cards.Suit.SuitEnum;
import com.zalrarex.android.cards_house.chests.ChestsRules.ChestsDeckEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Общий для игрока и оппонента. Содержит все необходимые для игры данные
 */
public abstract class ChestsPlayer {

	public String name;
	/**
	 * Ranks already collected; as a set, a rank added twice is stored and counted once.
	 */
	public HashSet<BulkEnum> chests;
	public ChestsPlayerStatus status;
	public Hand hand = new Hand();
    /**
     * Used by getBulkEnums to reach the drawer's chestedCards map.
     */
    public Chests game;

    /**
     * Returns the live set held by this player.
     */
    public HashSet<BulkEnum> getChests() {
		return chests;
	}
	public ChestsPlayer(String name, Chests game) {
		this.name = name;
		this.chests = new HashSet<>();
		// Starts as NONE, so none of the is* tests hold until a now* call.
		this.status  = ChestsPlayerStatus.NONE;
		this.game = game;
	}

    public boolean isAttacking() {
        return status.equals(ChestsPlayerStatus.ATTACKING);
    }

    public boolean isDefending() {
        return status.equals(ChestsPlayerStatus.DEFENDING);
    }

    public boolean isRelaxing() {
        return status.equals(ChestsPlayerStatus.RELAXING);
    }

    public void nowAttacking() {
        status = ChestsPlayerStatus.ATTACKING;
    }

    public void nowDefending() {
        status = ChestsPlayerStatus.DEFENDING;
    }

    public void nowNoning() {
        status = ChestsPlayerStatus.NONE;
    }

    public void nowRelaxing() {
        status = ChestsPlayerStatus.RELAXING;
    }

	/**
	 * Берет карту
	 */
	public void takesCard(Card card) {
		hand.addCard(card);
	}

	/**
	 * Проверяет набраны ли сундуки
	 */
	public void checkChests(ChestsDeckEnum chestsDeckEnum) {
		// Count of cards per rank, e.g. a hand 7, 7, K gives {7: 2, K: 1}.
		HashMap<BulkEnum, Integer> bulkMap = new HashMap<>();

		for (Card card : hand.getCards()) {
			// First card of a rank stores 1, each later one adds 1.
			if (bulkMap.keySet().contains(card.getBulk().getBulkEnum())) {
				bulkMap.put(card.getBulk().getBulkEnum(), bulkMap.get(card.getBulk().getBulkEnum())+1);
			} else {
				bulkMap.put(card.getBulk().getBulkEnum(), 1);
			}
		}

		int cardsNumInChest;
		// SUPER_BIG_DECK needs 8 cards of a rank for a chest, every other deck 4.
		if (chestsDeckEnum.equals(ChestsDeckEnum.SUPER_BIG_DECK)) {
			cardsNumInChest = 8;
		} else {
			cardsNumInChest = 4;
		}

		for (BulkEnum bulk : bulkMap.keySet()) {
			// The count must equal the chest size exactly, e.g. four sevens with SMALL_DECK make a
			// chest and three do not; the cards stay in the hand, and a rank already held is
			// re-added without effect.
			if (bulkMap.get(bulk) == cardsNumInChest) {
				this.addNewChest(bulk);
			}
		}
	}

	/**
	 * Добавляет новый сундук
	 */
	public void addNewChest(BulkEnum bulkEnum) {
		chests.add(bulkEnum);
	}

	/**
	 * Возвращает количество набранных сундуков
	 */
	public int getChestsNumber() {
		return chests.size();
	}

	/**
	 * Имеет ли в руке карту с определенным достоинством
	 */
	public boolean hasBulk(BulkEnum bulk) {
		// Stops at the first match; an empty hand gives false.
		boolean result = false;
		for (Card card : hand.getCards()) {
			if (card.getBulk().getBulkEnum().equals(bulk)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Имеет ли в руке ровно указанное количество карт с определенным достоинством
	 */
	public boolean hasOnlyBulkQuantity(BulkEnum bulk, int quantity) {
		// Counts every card of the rank, so quantity 0 is true when the rank is absent.
		int trueQuantity = 0;
		for (Card card : hand.getCards()) {
			if (card.getBulk().getBulkEnum().equals(bulk)) {
				trueQuantity++;
			}
		}

		return trueQuantity == quantity;
	}

	/**
	 * Имеет ли в руке карты с определенным достоинством, только определенных цветов
	 */
	public boolean hasOnlyColours(BulkEnum bulk, Set<SuitColorEnum> colours) {
		// Distinct colours among cards of the rank; equals needs the very same set, so red and
		// black sevens fail against {red}, and with no sevens only an empty set matches.
		Set<SuitColorEnum> trueColours = new HashSet<SuitColorEnum>();
		for (Card card : hand.getCards()) {
			if (card.getBulk().getBulkEnum().equals(bulk)) {
				if (!trueColours.contains(card.getSuit().getColor())) {
					trueColours.add(card.getSuit().getColor());
				}
			}
		}

		return trueColours.equals(colours);
	}

	/**
	 * Имеет ли в руке карты с определенным достоинством, только определенных мастей
	 */
	public boolean hasOnlySuits(BulkEnum bulk, Set<SuitEnum> suits) {
		// Same rule as hasOnlyColours, on suits: the suits present for the rank must match the
		// given set exactly.
		Set<SuitEnum> trueSuits = new HashSet<SuitEnum>();
		for (Card card : hand.getCards()) {
			if (card.getBulk().getBulkEnum().equals(bulk)) {
				if (!trueSuits.contains(card.getSuit().getSuitEnum())) {
					trueSuits.add(card.getSuit().getSuitEnum());
				}
			}
		}

		return trueSuits.equals(suits);
	}

	/**
	 * Забирает из руки игрока карты с определенным достоинством и возвращает их
	 */
	public List<Card> getCardsByBulkAndRemoveThem(BulkEnum bulk) {
		// Matches are gathered first and removed afterwards, so the hand is not changed while its
		// cards are being iterated.
		List<Card> cards = new ArrayList<>();
		for (Card card : hand.getCards()) {
			if (card.getBulk().getBulkEnum().equals(bulk)) {
				cards.add(card);
			}
		}

		for (Card card : cards) {
			hand.removeCard(card);
		}

		return cards;
	}

	/**
	 * The wheel's getGamer and getOpponents split players by this.
	 */
	public abstract boolean isComputer();
	
	public boolean hasCards() {
		return hand.getCards().size() > 0;
	}

	public Hand getHand() {
		return hand;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Выбранные цвета
	 */
	public abstract Set<SuitColorEnum> getSelectedColours();

	/**
	 * Выбранные масти
	 */
	public abstract Set<SuitEnum> getSelectedSuits();

	/**
	 * Выбранное количество
	 */
	public abstract int getSelectedQuan();

	/**
	 * Выбранное достоинство карт
	 */
	public abstract BulkEnum getSelectedBulk();

	/**
	 * Достоинства карт в руке, не считая карт, уже лежащих в сундуках
	 */
	public List<BulkEnum> getBulkEnums() {
		// Distinct ranks in first-seen order; cards that are keys in the drawer's chestedCards map
		// are skipped, and a null map skips none.
		List<BulkEnum> bulkEnums = new ArrayList<BulkEnum>();
		for (Card card : hand.getCards()) {
			if (game.getDrawer().chestedCards == null || !game.getDrawer().chestedCards.containsKey(card)) {
				if (!bulkEnums.contains(card.getBulk().getBulkEnum())) {
					bulkEnums.add(card.getBulk().getBulkEnum());
				}
			}
		}
		return bulkEnums;
	}

    @Override
    public boolean equals(Object o) {
	if (this == o) return true;
	if (o == null || getClass() != o.getClass()) return false;

	ChestsPlayer that = (ChestsPlayer) o;

        // Equal when both names are equal or both are null.
        return !(name != null ? !name.equals(that.name) : that.name != null);

    }

    @Override
    public int hashCode() {
	// Matches equals: a null name hashes to 0.
	return name != null ? name.hashCode() : 0;
    }

    public enum ChestsPlayerStatus {

		NONE,
		ATTACKING,
    	DEFENDING,
    	RELAXING
	}
}
