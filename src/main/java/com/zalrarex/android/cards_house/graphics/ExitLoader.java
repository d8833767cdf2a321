/*
 * A loading drawer whose completion step releases its context and then calls kill_me on it, so the
 * context must be an AGameActivity.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;

import com.zalrarex.android.cards_house.abstracts.AGameActivity;

public class ExitLoader extends LoadingSubDrawer {
    public ExitLoader(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    public void doWhenReady() {
        AGameActivity localContext = (AGameActivity) context;
        releaseContext();
        localContext.kill_me();
    }

}
