/*
 * Base for King players, holding a name, a fresh empty hand and the game. Equality and hash code
 * use only the class and name, so indexOf on player lists finds any same-class player with an
 * equal name. hasNoCardsWithThisSuit scans the hand, stops at the first match, and returns true
 * for an empty hand.
 */
package com.zalrarex.android.cards_house.king;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.cards.Hand;
import com.zalrarex.android.cards_house.cards.Suit;

public abstract class KingPlayer {
	public String name;
	public Hand hand;
	public King king;
	
	public KingPlayer(String name,King king){
		this.name=name;
		this.hand=new Hand();
		this.king=king;
	}
	

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		KingPlayer that = (KingPlayer) o;

		if (name != null ? !name.equals(that.name) : that.name != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	public abstract boolean isComputer();
	
	public void takesCard(Card c){
		hand.addCard(c);
	}

	public String getName() {
		return name;
	}
	
	public boolean hasNoCardsWithThisSuit(Suit.SuitEnum suit){
		boolean res=true;
		for (Card c:hand.getCards()){
			if (c.getSuit().getSuitEnum().equals(suit)){
				res=false;
				break;
			}
		}
		return res;
	}
	
	public abstract void startAttack();
	
}
