package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.TimeConsts;
import com.zalrarex.android.cards_house.players.Dumb;

import java.util.Random;

/**
 * While the results table stays open, a random opponent asks for another game, each time after a
 * longer wait. The pending one is kept in game.letsPlayAgainAction, so cancelFinalTask reaches it.
 */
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
		if (game.isResultsTable()) {
			((Dumb) playersWheel.getOpponents().get(new Random().nextInt(playersWheel.getOpponents().size()))).sayByEnum(Comphead.SayActionEnum.LETS_PLAY_AGAIN);

			game.letsPlayAgainAction = new LetsPlayAgainAction(interval + TimeConsts.DURAK_LETS_PLAY_ACTION_ADD, playersWheel, game);
			game.letsPlayAgainAction.execute();
		}
	}

	@Override
	public Action copyForDelayedExecute() {
		return new LetsPlayAgainAction(interval, playersWheel, game);
	}
}
