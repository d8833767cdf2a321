/*
 * Draws a modal dialog with a caption, a scrolling text block and one OK button, and turns touches
 * into press highlights and an ok() callback for subclasses. The constructor sets up the font,
 * text paint and ScrollingText; drawDialog then paints overlay, panel, borders, caption, text and
 * button. tapDownOnScreen sets press flags and plays a click, and tapOnScreen clears them and
 * calls ok() when the release lands on the button. Drawing and hit tests use the same fractions of
 * width and height, so they must change together.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.media.SoundPleer;

import java.util.List;

public abstract class DialogLongTextSubDrawer {
    public int width;
    public int height;
    public Paint textPaint;
    public ScrollingText scrollingText;
    public Context context;

    public Typeface font;
    /**
     * Set when the arrow zones are pressed and cleared on tap up; this class only sets and clears
     * them.
     */
    public boolean rightArrowPressed;
    public boolean leftArrowPressed;

    public boolean hasChoice;
    public boolean canYes;

    public boolean tapOnButton = false;

    public SoundPleer soundPleer;

    public DialogLongTextSubDrawer(Context context, int width, int height, List<String> textStrings, SoundPleer soundPleer) {
        this.context = context;
        this.width = width;
        this.height = height;
        Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
        font = Typeface.create(tFace, Typeface.NORMAL);
        textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 19);
        textPaint.setTypeface(font);
        // The text area lies between the caption and the OK band, from 4/20 to 16/20 of the
        // height. Its line height comes from the first string, so an empty list fails here with an
        // index error.
        Rect region = new Rect(width / 10, height * 4 / 20, width * 9 / 10, height * 16 / 20);
        scrollingText = new ScrollingText(context, region, textPaint, StringUtilities.getTextHeight(textStrings.get(0), textPaint), true);
        scrollingText.setTextStrings(textStrings);
        this.soundPleer = soundPleer;
    }

    public void drawDialog(Canvas canvas, String caption) {
        // прозрачный фон
        Paint backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setAlpha(127);
        Game.getCanvas(canvas).drawRect(0, 0, width, height, backPaint);

        // белый фон
        backPaint = new Paint();
        backPaint.setColor(Color.WHITE);
        Game.getCanvas(canvas).drawRect(width / 20, height / 20, width * 19 / 20, height * 19 / 20, backPaint);

        // рисуем границу
        backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(1);

        // The pressed fill comes before the border strokes so the outlines stay visible over it.
        if (tapOnButton) {  // если нажал на кнопку
            Paint pressedPaint = new Paint();
            pressedPaint.setColor(Color.BLACK);
            Game.getCanvas(canvas).drawRect(width / 20, height * 17 / 20, width * 19 / 20, height * 19 / 20, pressedPaint);
        }

        Game.getCanvas(canvas).drawRect(width / 20, height / 20, width * 19 / 20, height * 19 / 20, backPaint);
        Game.getCanvas(canvas).drawRect(width / 20, height * 17 / 20, width * 19 / 20, height * 19 / 20, backPaint);

        // надпись текст
        drawText(canvas, caption);

        // рисуем Ок
        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 17);
        textPaint.setTypeface(font);

        // если нажали
        if (tapOnButton) {
            textPaint.setColor(Color.WHITE);
        }

        String ok = context.getString(R.string.ok);
        // The baseline is at 36/40 of the height, the middle of the band, plus half the text
        // height. For height 800 that is 660 + 60, midway between 680 and 760, plus half the text
        // height.
        Game.getCanvas(canvas).drawText(ok, width / 2 - textPaint.measureText(ok) / 2, height * 33 / 40 + height * 3 / 40 + StringUtilities.getTextHeight(ok, textPaint) / 2, textPaint);
    }


    public void drawCaption(Canvas canvas, String caption) {
        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 10);
        textPaint.setTypeface(font);
        Game.getCanvas(canvas).drawText(caption, width / 2 - textPaint.measureText(caption) / 2, height * 3 / 20, textPaint);
    }

    public void drawText(Canvas canvas, String caption) {
        drawCaption(canvas, caption);
        scrollingText.draw(canvas);
    }

    public void tapDownOnScreen(MotionEvent event) {
        if (event.getY() > height * 17 / 20 && event.getY() < height * 19 / 20 && event.getX() > width / 20 && event.getX() < width * 19 / 20) {   // Нажали "ок"
            tapOnButton = true;
            soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
        } else if (event.getY() > height / 20 && event.getY() < height * 4 / 20) {      // Нажали на стрелки
            if (event.getX() > width / 20 && event.getX() < width * 4 / 20) {
                leftArrowPressed = true;
                soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
            }
            if (event.getX() > width * 16 / 20 && event.getX() < width * 19 / 20) {
                rightArrowPressed = true;
                soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
            }
        }
    }

    public void tapOnScreen(MotionEvent event) {
        // The flags are cleared first, so the highlight ends even when the finger lifts outside
        // the button; ok() fires only if the release is inside it.
        tapOnButton = false;
        leftArrowPressed = false;
        rightArrowPressed = false;
        if (event.getY() > height * 17 / 20 && event.getY() < height * 19 / 20 && event.getX() > width / 20 && event.getX() < width * 19 / 20) {   // Нажали "ок"
            ok();
        }
    }

    public abstract void ok();
}
