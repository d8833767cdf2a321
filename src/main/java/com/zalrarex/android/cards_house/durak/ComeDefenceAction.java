package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.core.Action;

// SKELETON: filled by the Durak rules work.
public class ComeDefenceAction extends Action {
	private DurakGame game;

	public ComeDefenceAction(int interval, DurakGame game) {
		super(interval);
		this.game = game;
	}

	@Override
	protected void actionAction() {
	}

	@Override
	public Action copyForDelayedExecute() {
		return new ComeDefenceAction(interval, game);
	}
}
