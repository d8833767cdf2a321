package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.players.Player;

// SKELETON: filled by the Durak rules work.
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
	}

	@Override
	public Action copyForDelayedExecute() {
		return new PlayerWinsAction(interval, player, game);
	}
}
