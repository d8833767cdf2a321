package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.cards.Card;

import java.util.HashMap;

/**
 * A computer's part transfer: the attack cards it beats (attack -> defence) and the card it
 * transfers the rest with.
 */
public class PartTransferCompheadAnswer {
	private HashMap<Card, Card> beatHash;
	private Card transferCard;

	public PartTransferCompheadAnswer(HashMap<Card, Card> beatHash, Card transferCard) {
		this.beatHash = beatHash;
		this.transferCard = transferCard;
	}

	public HashMap<Card, Card> getBeatHash() {
		return beatHash;
	}

	public Card getTransferCard() {
		return transferCard;
	}
}
