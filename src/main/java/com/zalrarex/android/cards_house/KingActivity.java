/*
 * Runs the King card game on a KingDisplay surface that createNewDisplay provides. After a game,
 * reset either relaunches this activity with the current game count or, when no games remain
 * before the lottery, calls startLottery. startLottery records the date and the win count in
 * dbLink and switches to LotteryActivity. Both paths stop the display thread, stop the drawer,
 * wait 100 ms, recycle the drawer, and then finish before starting the next activity. The music
 * track is chosen from the drawer's current background.
 */
package com.zalrarex.android.cards_house;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.graphics.BgSubDrawer;
import com.zalrarex.android.cards_house.king.King;
import com.zalrarex.android.cards_house.king.KingDisplay;
import com.zalrarex.android.cards_house.king.KingDrawer;
import com.zalrarex.android.cards_house.main.Main;

public class KingActivity extends AGameActivity {
    /**
     * Holds the Bundle passed to onCreate; it is set after super.onCreate returns and is null on a
     * fresh start.
     */
    public Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public ADisplay createNewDisplay(AGameActivity activity, int screenWidth, int screenHeight) {
        return new KingDisplay(activity, screenWidth, screenHeight);
    }

    @Override
    public void specificOnCreate(Bundle savedInstanceState) {
    }

    public void showShop() {
        // Retries until a canvas is obtained and posts it. The display is then paused and
        // ShopActivity opened without finishing, so this game stays underneath the shop.
        Canvas c = display.getHolder().lockCanvas();
        while (c == null) {
            c = display.getHolder().lockCanvas();
        }
        display.getHolder().unlockCanvasAndPost(c);

        display.pause();

        Intent myIntent = new Intent(this, ShopActivity.class);
        startActivity(myIntent);
    }

    @Override
    public void reset() {
        if (display.thread != null)
            display.thread.pause();
        display.pause();
        getIntent();
        System.gc();

        // If getGamesBeforeLottery returns 0, the lottery opens. For any other value, a new
        // KingActivity starts with "gameNum" set to getGamesNum.
        if (((King) display.getGame()).getGamesBeforeLottery() == 0) {
            startLottery();
        } else {

            Intent myIntent = new Intent(this, KingActivity.class);
            myIntent.putExtra("gameNum", ((King) display.getGame()).getGamesNum());

            if (display.thread != null)
                display.thread.setRunning(false);
            display.thread = null;

            ((King) display.getGame()).getDrawer().stopDrawing = true;
            try {
                // The wait lets the drawing thread stop before the drawer's bitmaps are recycled.
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
            if (display != null)
                if (display.getGame() != null)
                    if (display.getGame().getDrawer() != null)
                        display.getGame().getDrawer().recycle();

            // The current instance finishes and a fresh KingActivity replaces it for the next
            // game.
            finish();
            startActivity(myIntent);
        }
    }

    @Override
    public void startLottery() {
        ((King) display.getGame()).dbLink.updateLastDate(Main.GameEnum.KING);
        // The lottery win counter goes up by one, so a stored 2 becomes 3.
        int winsNow = ((King) display.getGame()).dbLink.getWinsBeforeLottery(Main.GameEnum.KING);
        ((King) display.getGame()).dbLink.updateWinsBeforeLottery(Main.GameEnum.KING, winsNow + 1);
        Canvas c = display.getHolder().lockCanvas();
        while (c == null) {
            c = display.getHolder().lockCanvas();
        }
        display.getHolder().unlockCanvasAndPost(c);

        display.pause();

        Intent myIntent = new Intent(this, LotteryActivity.class);
        // The game is passed as a string; LotteryActivity turns it back into a GameEnum with
        // Main.getGameEnum.
        myIntent.putExtra("game", Main.translateGameEnum(Main.GameEnum.KING));
        if (display.thread != null)
            display.thread.setRunning(false);
        display.thread = null;

        ((King) display.getGame()).getDrawer().stopDrawing = true;
        try {
            Thread.sleep(100);
        } catch (InterruptedException ex) {
        }
        if (display != null)
            if (display.getGame() != null)
                if (display.getGame().getDrawer() != null)
                    ((King) display.getGame()).getDrawer().recycle();

        finish();
        startActivity(myIntent);
    }

    @Override
    public String getMusicString() {
        // Maps the current background to a music asset with translateMusic. It returns an empty
        // string if the display, game, drawer or bgSubDrawer is null.
        return display != null
                ? display.getGame() != null
                ? display.getGame().getDrawer() != null
                ? ((KingDrawer) display.getGame().getDrawer()).bgSubDrawer != null
                ? BgSubDrawer.translateMusic(((KingDrawer) display.getGame().getDrawer()).bgSubDrawer.bg)
                : ""
                : ""
                : ""
                : "";
    }
}
