/*
 * Animates a floating label for a money change. Over 1000 ms from creation it rises upStep pixels
 * above its start point and fades out during the second half. It pairs a yellow fill paint with a
 * black stroke paint of the same text size, so the text can be drawn outlined. Position and alpha
 * are recomputed from the clock on each getCoords or getPaint call.
 */
package com.zalrarex.android.cards_house.pyramid;

import android.graphics.Color;
import android.graphics.Paint;

import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.graphics.Coords;

public class AddedMoney {
    public int moneyAdded;
    public Coords startCoords;
    public long startMoment;
    public int upStep;
    public Paint paint;
    public final float INTERVAL = 1000f;
    public Paint borderPaint;

    public AddedMoney(int moneyAdded, Coords startCoords, int upStep, int textSize) {
        this.moneyAdded = moneyAdded;
        this.startCoords = startCoords;
        this.startMoment = System.currentTimeMillis();
        this.upStep = upStep;

        this.paint = new Paint();
        paint.setColor(Color.rgb(255, 255, 64));
        StringUtilities.setTextSize(this.paint, textSize);

        this.borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);

        StringUtilities.setTextSize(this.borderPaint, textSize);
        // Integer division gives the stroke width, e.g. text size 30 gives 1, and any size below
        // 20 gives 0. That 0 is then reset to 1.
        borderPaint.setStrokeWidth(textSize / 20);

        if (borderPaint.getStrokeWidth() == 0) {
            borderPaint.setStrokeWidth(1f);
        }
    }

    public Paint getBorderPaint() {
        return borderPaint;
    }

    public Paint getPaint() {
        // Fade out during the second half of the animation
        if (getAnimationK() > 0.5) {
            // At k=0.75 alpha is round(255*0.5)=128, and at k=1 it is 0. The alpha stays set on
            // this paint object.
            paint.setAlpha(Math.round(255 * (1f - ((getAnimationK() - 0.5f) * 2f))));
        }
        return paint;
    }

    public String getMoneyString() {
        return String.valueOf(moneyAdded);
    }

    public int getMoneyInt() {
        return this.moneyAdded;
    }

    public Coords getCoords() {
        // With upStep 100 and k=0.5, y is 50 above the start; x never changes.
        return new Coords(startCoords.getX(), Math.round(startCoords.getY() - upStep * getAnimationK()));
    }

    public String getSign() {
        // Positive amounts give "+", zero gives "" and negative amounts give "-".
        return this.moneyAdded > 0 ? "+" : (this.moneyAdded == 0 ? "" : "-");
    }

    public float getAnimationK() {
        // The value is clamped to 1, so after one second the label stays at its top position,
        // fully transparent.
        float newKoef = (float) (System.currentTimeMillis() - startMoment) / INTERVAL;
        if (newKoef > 1f) {
            newKoef = 1f;
        }
        return newKoef;
    }
}
