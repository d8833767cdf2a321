/*
 * The human player: isComputer returns false, so getGamer finds it, and startAttack hands the move
 * to the game and sets gamersTurn.
 */
package com.zalrarex.android.cards_house.king;

public class KingGamer extends KingPlayer {

	public KingGamer(String name, King king) {
		super(name,king);
	}

	@Override
	public boolean isComputer() {
		return false;
	}

	@Override
	public void startAttack() {
		king.startComeAttack();
		king.gamersTurn=true;
	}

}
