package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.cards.Card;
import com.zalrarex.android.cards_house.graphics.CardCoordinate;
import com.zalrarex.android.cards_house.players.Dumb;
import com.zalrarex.android.cards_house.players.Gamer;
import com.zalrarex.android.cards_house.players.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * The seats round the table: the opponents in their screen slots, then the gamer last. The next
 * seat is index + 1, wrapping to 0. The attacker, defender, teeter and loser are kept in fields,
 * because a player who has finished (relaxing) is still read as the last attacker or defender.
 */
public class PlayersWheel {
	private List<Player> opponents;
	private Gamer gamer;
	private DurakGame game;
	private List<Player> players;

	private Player attacking;
	private Player defending;
	private Player teeter;
	private Player loser;

	private List<Player> travels = new ArrayList<Player>();

	private int originalDefendingMarker = 0;
	private boolean originalDefendingFlag = false;
	private boolean nextTeeterInProcess = false;

	public PlayersWheel(List<Player> opponents, Gamer gamer, DurakGame game) {
		this.opponents = opponents;
		this.gamer = gamer;
		this.game = game;
		players = new ArrayList<Player>(opponents);
		players.add(gamer);
	}

	public List<Player> getPlayers() {
		return players;
	}

	public List<Player> getOpponents() {
		return opponents;
	}

	public Gamer getGamer() {
		return gamer;
	}

	/**
	 * A new list each call, in seat order, so a caller may add to it.
	 */
	public List<Player> getNotRelaxing() {
		List<Player> result = new ArrayList<Player>();
		for (Player player : players) {
			if (!player.isRelaxing()) {
				result.add(player);
			}
		}
		return result;
	}

	public Player getAttacking() {
		return attacking;
	}

	public Player getDefending() {
		return defending;
	}

	/**
	 * The first not relaxing player from the seat of the given player onwards, that player
	 * included when includeSelf is set. Players in skip are passed over. Null when nobody fits.
	 */
	private Player nextNotRelaxing(Player from, boolean includeSelf, Player... skip) {
		int start = players.indexOf(from);
		for (int i = includeSelf ? 0 : 1; i <= players.size(); i++) {
			Player player = players.get((start + i) % players.size());
			if (player.isRelaxing()) {
				continue;
			}
			boolean skipped = false;
			for (Player skipPlayer : skip) {
				if (player.equals(skipPlayer)) {
					skipped = true;
				}
			}
			if (!skipped) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Gives the new attacker and defender their statuses and sets everyone else still playing to
	 * default. A relaxing player keeps its status.
	 */
	private void arrange(Player newAttacking, Player newDefending) {
		attacking = newAttacking;
		defending = newDefending;
		for (Player player : players) {
			if (!player.isRelaxing() && !player.equals(newAttacking) && !player.equals(newDefending)) {
				player.mayDefault();
			}
		}
		newAttacking.mayAttack();
		if (newDefending != null && !newDefending.equals(newAttacking)) {
			newDefending.mayDefence();
		}
	}

	/**
	 * A new turn: the attacker is also the first teeter, and the attacker is told to start.
	 */
	private void startTurn(Player newAttacking, Player newDefending) {
		travels = new ArrayList<Player>();
		teeter = newAttacking;
		arrange(newAttacking, newDefending);
		newAttacking.notifyAboutFirstTurn();
	}

	public void setFirstAttacking(Player player) {
		startTurn(player, nextNotRelaxing(player, false));
	}

	/**
	 * repel is true when the defender took the cards: the player after the defender attacks.
	 * Otherwise the defender, who beat everything off, attacks. The wheel stands still while a
	 * computer defender's win is pending (dontRollWheel); PlayerWinsAction rolls it afterwards.
	 */
	public void rollWheel(boolean repel) {
		if (game.dontRollWheel) {
			return;
		}
		Player newAttacking = nextNotRelaxing(defending, !repel);
		if (newAttacking == null) {
			return;
		}
		startTurn(newAttacking, nextNotRelaxing(newAttacking, false));
	}

	/**
	 * any_attack: the attack passes to the next player after the attacker, skipping the defender
	 * who took the cards. The new attacker may choose another defender with setDefending.
	 */
	public void calculateAttacking(boolean repel) {
		if (game.dontRollWheel) {
			return;
		}
		Player newAttacking = repel ? nextNotRelaxing(attacking, false, defending) : nextNotRelaxing(attacking, false);
		if (newAttacking == null) {
			return;
		}
		startTurn(newAttacking, nextNotRelaxing(newAttacking, false));
	}

	/**
	 * A relaxing player cannot defend; the defence then goes to the next player still playing who
	 * is not the attacker.
	 */
	public void setDefending(Player player) {
		if (player.isRelaxing()) {
			player = nextNotRelaxing(player, false, attacking);
		}
		if (player == null || player.equals(defending)) {
			return;
		}
		if (defending != null && !defending.isRelaxing() && !defending.equals(attacking)) {
			defending.mayDefault();
		}
		defending = player;
		player.mayDefence();
	}

	/**
	 * As setDefending, but the status is set directly, so the gamer gets no prompt.
	 */
	public void setDefendingSilencly(Player player) {
		if (defending != null && !defending.isRelaxing() && !defending.equals(attacking)) {
			defending.mayDefault();
		}
		defending = player;
		player.status = Player.PlayerStatusEnum.DEFENCE;
	}

	/**
	 * The defender passes the attack on: it becomes the attacker and the next player still
	 * playing defends. The landing of a computer's transfer card tells nobody, so the new defender
	 * is told here of every uncovered card.
	 */
	public void transfer() {
		Player newAttacking = defending;
		Player newDefending = nextNotRelaxing(defending, false);
		teeter = newAttacking;
		arrange(newAttacking, newDefending);
		game.notifyNewDefender();
	}

	public void clearTransferTravels() {
		travels = new ArrayList<Player>();
	}

	public void playerTravel(Player player) {
		travels.add(player);
	}

	public boolean playerAlreadyTravels(Player player) {
		return travels.contains(player);
	}

	/**
	 * defence_order: remembers the seat of the player who defends at the first attack of a turn.
	 */
	public void setOriginalDefending() {
		originalDefendingMarker = players.indexOf(defending);
	}

	public void upOriginalDefendingFlag() {
		originalDefendingFlag = true;
	}

	public void downOriginalDefendingFlag() {
		originalDefendingFlag = false;
	}

	public boolean isOriginalDefendingFlag() {
		return originalDefendingFlag;
	}

	public int getOriginalDefendingMarker() {
		return originalDefendingMarker;
	}

	/**
	 * defence_order: the defence passes to the next player still playing, the attacker skipped.
	 */
	public void nextDefending() {
		Player newDefending = nextNotRelaxing(defending, false, attacking);
		if (newDefending == null) {
			return;
		}
		if (!defending.isRelaxing()) {
			defending.mayDefault();
		}
		defending = newDefending;
		newDefending.mayDefence();
	}

	/**
	 * Tells the defender chosen by nextDefending of every uncovered card, so it starts to defend.
	 */
	public void tellPacificPlayers() {
		game.notifyNewDefender();
	}

	public Player getTeeter() {
		return teeter;
	}

	/**
	 * teeter_order: the right to throw in passes to the next player still playing who does not
	 * defend, and that player is told to look for cards.
	 */
	public void nextTeeter() {
		nextTeeterInProcess = true;
		Player newTeeter = nextNotRelaxing(teeter, false, defending);
		if (newTeeter != null) {
			teeter = newTeeter;
			newTeeter.notifyAboutSource(null);
		}
		nextTeeterInProcess = false;
	}

	public boolean isNextTeeterInProcess() {
		return nextTeeterInProcess;
	}

	public boolean isEverybodyReadyExceptDefending() {
		return game.getReadyMonitor().isEverybodyExceptDefencerReady();
	}

	/**
	 * Asks the players who may throw in (under teeter_order only the teeter) whether they add
	 * cards before the turn ends.
	 */
	public void notifyEndTurnRequest() {
		for (Player player : getNotRelaxing()) {
			if (!player.equals(defending)) {
				if (!game.getRule("teeter_order") || player.equals(teeter)) {
					player.notifyAboutEndTurnRequest();
				}
			}
		}
	}

	public void notifyAttackings(Card card) {
		for (Player player : getNotRelaxing()) {
			if (!player.equals(defending)) {
				player.notifyAboutSource(card);
			}
		}
	}

	public void notifyDefender(CardCoordinate cardCoordinate) {
		defending.notifyAboutAttack(cardCoordinate);
	}

	/**
	 * any_defence: every computer still playing, except the attacker, may cover the cards.
	 */
	public void notifyDefendings() {
		for (Player player : getNotRelaxing()) {
			if (player.isComputer() && !player.equals(attacking)) {
				player.notifyAboutAttack(null);
			}
		}
	}

	public void notifyCompsCalculateFirstAttackCard(Card card) {
		for (Player player : opponents) {
			player.notifyFirstAttackCard(card);
		}
	}

	/**
	 * True when some uncovered card has no card in the player's hand that beats it.
	 */
	public boolean hasNoCardsToDefending(Player player) {
		for (CardCoordinate cardCoordinate : game.getTable().getUncovered()) {
			boolean canBeat = false;
			for (Card card : player.getCards()) {
				if (game.getJudge().checkBeaten(cardCoordinate.getCard(), card)) {
					canBeat = true;
					break;
				}
			}
			if (!canBeat) {
				return true;
			}
		}
		return false;
	}

	public Player getLoser() {
		return loser;
	}

	public void setLoser(Player player) {
		loser = player;
	}

	/**
	 * "gamer" gives the gamer; any other string is matched against the opponents' brain names.
	 */
	public Player getLoserByString(String loserString) {
		if ("gamer".equals(loserString)) {
			return gamer;
		}
		for (Player player : opponents) {
			if (Comphead.translateBrain(((Dumb) player).getBrainEnum()).equals(loserString)) {
				return player;
			}
		}
		return null;
	}
}
