package com.zalrarex.android.cards_house.chests;

import com.zalrarex.android.cards_house.cards.Bulk.BulkEnum;
import com.zalrarex.android.cards_house.cards.Suit.SuitColorEnum;
import com.zalrarex.android.cards_house.cards.Suit.SuitEnum;

import java.util.Set;

/**
 * The person: the selections are the input controller's.
 */
public class ChestsGamer extends ChestsPlayer {

	public ChestsGamer(String name, Chests game) {
		super(name, game);
	}

	@Override
	public boolean isComputer() {
		return false;
	}

	@Override
	public Set<SuitColorEnum> getSelectedColours() {
		// creates the list when nothing was picked yet, which the set needs
		game.getInputController().getSelectedColours();
		return game.getInputController().getSelectedColoursSet();
	}

	@Override
	public Set<SuitEnum> getSelectedSuits() {
		// as above
		game.getInputController().getSelectedSuits();
		return game.getInputController().getSelectedSuitsSet();
	}

	@Override
	public int getSelectedQuan() {
		return game.getInputController().selectedQuan;
	}

	@Override
	public BulkEnum getSelectedBulk() {
		return game.getInputController().selectedBulk;
	}
}
