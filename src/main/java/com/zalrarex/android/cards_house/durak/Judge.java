package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.cards.Card;

// SKELETON: filled by the Durak rules work.
public class Judge {
	private DurakGame game;

	public Judge(DurakGame game) {
		this.game = game;
	}

	public boolean checkBeaten(Card attack, Card defence) {
		return false;
	}
}
