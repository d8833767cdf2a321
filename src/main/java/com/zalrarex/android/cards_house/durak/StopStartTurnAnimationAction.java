/*
 * Scheduled action that, when run, sets durakGame.startTurnAnimation to false to end the
 * turn-start animation. copyForDelayedExecute makes a new action with the same interval and game
 * for later scheduling.
 */
package com.zalrarex.android.cards_house.durak;

import com.zalrarex.android.cards_house.core.Action;

public class StopStartTurnAnimationAction extends Action {
    public DurakGame durakGame;

    public StopStartTurnAnimationAction(int interval, DurakGame durakGame) {
        super(interval);
        this.durakGame = durakGame;
    }

    @Override
    public void actionAction() {
        durakGame.startTurnAnimation = false;
    }

    @Override
    public StopStartTurnAnimationAction copyForDelayedExecute() {
        return new StopStartTurnAnimationAction(interval, durakGame);
    }

    @Override
    public void cancelTask() {
        // Drops the game reference first; after this, actionAction on this instance would fail on
        // the null game.
        durakGame = null;
        super.cancelTask();
    }
}
