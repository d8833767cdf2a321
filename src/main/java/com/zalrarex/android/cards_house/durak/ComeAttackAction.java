package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.ai.Comphead;
import com.zalrarex.android.cards_house.core.Action;

/**
 * While the gamer owes the first card of a turn, a random opponent urges it on, again and again
 * until the gamer attacks. A long pause since the gamer's last move gives a pause line instead.
 * The pending one is kept in game.comeAttackAction, so nextTurn and endGame cancel it.
 */
public class ComeAttackAction extends Action {
	private DurakGame game;

	public ComeAttackAction(int interval, DurakGame game) {
		super(interval);
		this.game = game;
	}

	@Override
	protected void actionAction() {
		if (game.isGame() && game.getPlayersWheel().getGamer().isAttacking() && game.getTable().getZweis().size() == 0) {
			if (!game.tryPauseSay(game.lastTurnInterval())) {
				game.getRandomOpponent().sayByEnum(Comphead.SayActionEnum.COME_ATTACK);
			}

			game.comeAttackAction = new ComeAttackAction(interval, game);
			game.actions.add(game.comeAttackAction);
			game.comeAttackAction.execute();
		}
	}

	@Override
	public Action copyForDelayedExecute() {
		return new ComeAttackAction(interval, game);
	}
}
