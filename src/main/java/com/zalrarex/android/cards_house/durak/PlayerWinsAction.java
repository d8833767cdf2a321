package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.players.Player;

/**
 * A delayed win of a player who has no cards left. The wheel may roll again from here on.
 */
public class PlayerWinsAction extends Action {
	private Player player;
	private DurakGame game;

	public PlayerWinsAction(int interval, Player player, DurakGame game) {
		super(interval);
		this.player = player;
		this.game = game;
	}

	@Override
	protected void actionAction() {
		game.dontRollWheel = false;
		game.playerWins(player);
	}

	@Override
	public Action copyForDelayedExecute() {
		return new PlayerWinsAction(interval, player, game);
	}
}
