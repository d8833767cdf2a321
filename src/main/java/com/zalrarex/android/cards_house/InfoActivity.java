/*
 * Runs the info screen on AGameActivity, with an InfoDisplay as its surface and shop.ogg as its
 * music track. The create, reset and lottery hooks are left empty.
 */
package com.zalrarex.android.cards_house;

import android.os.Bundle;

import com.zalrarex.android.cards_house.abstracts.ADisplay;
import com.zalrarex.android.cards_house.abstracts.AGameActivity;
import com.zalrarex.android.cards_house.info.InfoDisplay;

public class InfoActivity extends AGameActivity {
    @Override
    public ADisplay createNewDisplay(AGameActivity activity, int screenWidth, int screenHeight) {
        return new InfoDisplay(activity, screenWidth, screenHeight);
    }

    @Override
    public void specificOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public String getMusicString() {
        return "shop.ogg";
    }

    @Override
    public void reset() {

    }

    @Override
    public void startLottery() {

    }
}
