/*
 * Sends touch input on the settings screen to its drawer, marking each event as down, move or up.
 * On the back key it plays the exit sound, calls destroyPleer on the display, and then starts the
 * exit loader's darkening.
 */
package com.zalrarex.android.cards_house.settings;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.abstracts.AInputController;
import com.zalrarex.android.cards_house.graphics.GameDialogSubDrawer;
import com.zalrarex.android.cards_house.media.SoundPleer;

public class InputSettingsController extends AInputController {

    public InputSettingsController(AGame game, int differenceBetweenWidthScalingAndRealWidth,
                                   int differenceBetweenHeightScalingAndRealHeight) {
        super(game, differenceBetweenWidthScalingAndRealWidth, differenceBetweenHeightScalingAndRealHeight);
    }

    /**
     * Casts the game to Settings on every call, so this controller works only with a Settings
     * game, which is what SettingsDisplay pairs it with.
     */
    public SettingsDrawer getDrawer() {
        return ((Settings) game).getDrawer();
    }

    @Override
    protected void actionDown(MotionEvent event) { getDrawer().tapOnScreen(event, GameDialogSubDrawer.TapEnum.DOWN); }

    @Override
    protected void actionMove(MotionEvent event) { getDrawer().tapOnScreen(event, GameDialogSubDrawer.TapEnum.MOVE); }

    @Override
    protected void actionUp(MotionEvent event) { getDrawer().tapOnScreen(event, GameDialogSubDrawer.TapEnum.UP); }

    // Makes "Exit" on BACK with correct hiding everything.
    @Override
    public void onBackKeyDown(int keyCode, KeyEvent keyEvent) {
        ((Settings) game).soundPleer.play(SoundPleer.SoundEnum.EXIT);
        game.getContext().destroyPleer();
        ((Settings) this.game).exitLoader.startDarking();
    }
}
