package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.core.Action;

/**
 * While the gamer owes a defence, a random opponent urges it on, again and again until no
 * uncovered card is left. A long pause since the gamer's last move gives a pause line instead.
 * The pending one is kept in game.comeDefenceAction, so nextTurn and endGame cancel it.
 */
public class ComeDefenceAction extends Action {
	private DurakGame game;

	public ComeDefenceAction(int interval, DurakGame game) {
		super(interval);
		this.game = game;
	}

	@Override
	protected void actionAction() {
		if (game.getPlayersWheel().getGamer().isDefending() && game.getTable().getUncovered().size() > 0) {
			if (!game.tryPauseSay(game.lastTurnInterval())) {
				game.getRandomOpponent().sayByEnum(Comphead.SayActionEnum.COME_DEFENCE);
			}

			game.comeDefenceAction = new ComeDefenceAction(interval, game);
			game.actions.add(game.comeDefenceAction);
			game.comeDefenceAction.execute();
		}
	}

	@Override
	public Action copyForDelayedExecute() {
		return new ComeDefenceAction(interval, game);
	}
}
