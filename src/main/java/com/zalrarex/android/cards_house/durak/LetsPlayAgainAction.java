package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.core.Action;

// SKELETON: filled by the Durak rules work.
public class LetsPlayAgainAction extends Action {
	private PlayersWheel playersWheel;
	private DurakGame game;

	public LetsPlayAgainAction(int interval, PlayersWheel playersWheel, DurakGame game) {
		super(interval);
		this.playersWheel = playersWheel;
		this.game = game;
	}

	@Override
	protected void actionAction() {
	}

	@Override
	public Action copyForDelayedExecute() {
		return new LetsPlayAgainAction(interval, playersWheel, game);
	}
}
