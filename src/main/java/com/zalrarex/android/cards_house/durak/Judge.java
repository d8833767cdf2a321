package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Suit;

/**
 * Decides whether one card covers another under the game's rules.
 */
public class Judge {
	private DurakGame game;

	public Judge(DurakGame game) {
		this.game = game;
	}

	/**
	 * The trump suit of the defender: the table's ruff card under ruff, the defender's own under
	 * double_ruff. Null when there is no trump.
	 */
	private Suit getRuffSuit() {
		Card ruffCard = game.getTable().getRuffCard(game.getPlayersWheel().getDefending());
		return ruffCard != null ? ruffCard.getSuit() : null;
	}

	/**
	 * Under ace_not_ruff the ace of the trump suit is not a trump.
	 */
	private boolean isRuff(Card card, Suit ruffSuit) {
		if (ruffSuit == null || !card.getSuit().equals(ruffSuit)) {
			return false;
		}
		return !(game.getRule("ace_not_ruff") && card.getBulk().getInt() == 14);
	}

	/**
	 * True when defence may cover attack: a higher card of the same suit, or a trump over a card
	 * that is not a trump. Under doublen an identical card covers too, under six_beats_ace a six
	 * covers the ace of its suit, and under no_suit the suits of cards that are not trumps don't
	 * count.
	 */
	public boolean checkBeaten(Card attack, Card defence) {
		if (attack == null || defence == null) {
			return false;
		}
		if (game.getRule("doublen") && attack.equals(defence)) {
			return true;
		}
		Suit ruffSuit = getRuffSuit();
		boolean attackRuff = isRuff(attack, ruffSuit);
		boolean defenceRuff = isRuff(defence, ruffSuit);
		if (attackRuff != defenceRuff) {
			return defenceRuff;
		}
		boolean sameSuit = attack.getSuit().equals(defence.getSuit()) || (game.getRule("no_suit") && !attackRuff);
		if (!sameSuit) {
			return false;
		}
		if (game.getRule("six_beats_ace") && attack.getBulk().getInt() == 14 && defence.getBulk().getInt() == 6) {
			return true;
		}
		return attack.getBulk().heIsGreater(defence.getBulk());
	}
}
