/*
 * Runs a subclass's actionAction once, interval milliseconds after execute, through an Android
 * Handler bound to the calling thread's Looper. cancelTask sets a flag that is checked only when
 * the delay ends, and the flag is never cleared.
 */
package com.zalrarex.android.cards_house.core;

import android.os.Handler;

public abstract class Action {
    private boolean cancelled = false;
    protected int interval;

    public Action(int aInterval){
        interval = aInterval;
    }

    public void cancelTask(){
        cancelled = true;
    }

    public void execute(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once cancelled, this run and every later execute on the same instance skip
                // actionAction.
                if (cancelled == false){
                    actionAction();
                }
            }
        }, interval);

    }

    protected abstract void actionAction();

    public abstract Action copyForDelayedExecute();
}
