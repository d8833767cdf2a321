package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.players.Gamer;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.List;

// SKELETON: filled by the Durak rules work.
public class PlayersWheel {
	private List<Player> opponents;
	private Gamer gamer;
	private DurakGame game;

	public PlayersWheel(List<Player> opponents, Gamer gamer, DurakGame game) {
		this.opponents = opponents;
		this.gamer = gamer;
		this.game = game;
	}

	public List<Player> getPlayers() { List<Player> l = new ArrayList<Player>(opponents); l.add(gamer); return l; }
	public List<Player> getOpponents() { return opponents; }
	public Gamer getGamer() { return gamer; }
	public List<Player> getNotRelaxing() { return new ArrayList<Player>(); }
	public Player getAttacking() { return null; }
	public Player getDefending() { return null; }
	public void setFirstAttacking(Player p) {}
	public void rollWheel(boolean repel) {}
	public void calculateAttacking(boolean repel) {}
	public void setDefending(Player p) {}
	public void setDefendingSilencly(Player p) {}
	public void transfer() {}
	public void clearTransferTravels() {}
	public void playerTravel(Player p) {}
	public boolean playerAlreadyTravels(Player p) { return false; }
	public void setOriginalDefending() {}
	public void upOriginalDefendingFlag() {}
	public void downOriginalDefendingFlag() {}
	public boolean isOriginalDefendingFlag() { return false; }
	public int getOriginalDefendingMarker() { return 0; }
	public void nextDefending() {}
	public void tellPacificPlayers() {}
	public Player getTeeter() { return null; }
	public void nextTeeter() {}
	public boolean isNextTeeterInProcess() { return false; }
	public boolean isEverybodyReadyExceptDefending() { return false; }
	public void notifyEndTurnRequest() {}
	public void notifyAttackings(Card c) {}
	public void notifyDefender(CardCoordinate cc) {}
	public void notifyDefendings() {}
	public void notifyCompsCalculateFirstAttackCard(Card c) {}
	public boolean hasNoCardsToDefending(Player p) { return false; }
	public Player getLoser() { return null; }
	public void setLoser(Player p) {}
	public Player getLoserByString(String s) { return null; }
}
