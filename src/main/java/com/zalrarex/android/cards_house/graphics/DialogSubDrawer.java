/*
 * Draws a modal message dialog with an optional caption, wrapped body text and either one OK
 * button or a No/Yes pair, and turns button touches into yes(), no() or ok() callbacks for
 * subclasses. drawDialog stores hasChoice and canYes, and the tap handlers read those stored
 * values, so hit testing follows the layout of the most recent draw. tapDownOnScreen sets a
 * pressed flag and plays a click, which drawDialog renders as a black button with a white label.
 * tapOnScreen clears every flag and dispatches the callback.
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

import java.util.ArrayList;
import java.util.List;

public abstract class DialogSubDrawer {
    public int width;
    public int height;
    public Context context;

    public Typeface font;

    public boolean hasChoice;
    public boolean canYes;

    /**
     * Pressed flags: each is set on tap down inside its button, and all are cleared on tap up.
     */
    public boolean tapOnYes = false;
    public boolean tapOnNo = false;
    public boolean tapOnOk = false;

    public SoundPleer soundPleer;

    public DialogSubDrawer(Context context, int width, int height, SoundPleer soundPleer) {
        this.context = context;
        this.width = width;
        this.height = height;
        Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
        font = Typeface.create(tFace, Typeface.NORMAL);
        this.soundPleer = soundPleer;
    }

    public void drawDialog(Canvas canvas, String caption, String text, boolean hasChoice, boolean canYes) {
        this.hasChoice = hasChoice;
        this.canYes = canYes;

        // прозрачный фон
        Paint backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setAlpha(127);
        Game.getCanvas(canvas).drawRect(0, 0, width, height, backPaint);

        // белый фон
        Paint whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        // The panel runs from 1/20 to 19/20 of the width and from 1/5 to 4/5 of the height. The
        // button band is its bottom strip, from 13/20 to 4/5.
        Game.getCanvas(canvas).drawRect(width / 20, height / 5, width * 19 / 20, height * 4 / 5, whitePaint);

        // рисуем границу
        backPaint = new Paint();
        backPaint.setColor(Color.BLACK);
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(1);
        Game.getCanvas(canvas).drawRect(width / 20, height / 5, width * 19 / 20, height * 4 / 5, backPaint);
        if (hasChoice) {
            // With a choice, the band splits at half the width, with No on the left and Yes on the
            // right. The Yes cell is outlined even when canYes is false; only its label is left
            // out.
            Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5, backPaint);
            // если нажал на No
            if (tapOnNo) {
                // A pressed cell is filled black and then stroked again so the border shows over
                // the fill. The fill paint then goes back to white.
                whitePaint.setColor(Color.BLACK);
                Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5, whitePaint);
                whitePaint.setColor(Color.WHITE);
                Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 10 / 20, height * 4 / 5, backPaint);
                backPaint.setColor(Color.BLACK);
            }
            Game.getCanvas(canvas).drawRect(width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, backPaint);
            // если нажал на Yes
            if (tapOnYes) {
                whitePaint.setColor(Color.BLACK);
                Game.getCanvas(canvas).drawRect(width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, whitePaint);
                whitePaint.setColor(Color.WHITE);
                Game.getCanvas(canvas).drawRect(width * 10 / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, backPaint);
                backPaint.setColor(Color.BLACK);
            }
        } else {
            Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, backPaint);

            // если нажал на Ok
            if (tapOnOk) {
                whitePaint.setColor(Color.BLACK);
                Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, whitePaint);
                whitePaint.setColor(Color.WHITE);
                Game.getCanvas(canvas).drawRect(width / 20, height * 13 / 20, width * 19 / 20, height * 4 / 5, backPaint);
                backPaint.setColor(Color.BLACK);
            }
        }
        // надпись текст
        drawText(canvas, caption, text);

        // рисуем Ок и No Yes
        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 17);
        textPaint.setTypeface(font);
        String ok;

        if (hasChoice) {
            String no = context.getString(R.string.no);
            // если нажали
            if (tapOnNo) {
                textPaint.setColor(Color.WHITE);
            }
            // No is centred at 11/40 of the width, the midpoint of its cell from 2/40 to 20/40.
            // The baseline at 29/40 of the height is the middle of the band from 26/40 to 32/40,
            // lowered by half the text height.
            Game.getCanvas(canvas).drawText(no, width * 11 / 40 - textPaint.measureText(no) / 2, height * 13 / 20 + height * 3 / 40 + StringUtilities.getTextHeight(no, textPaint) / 2, textPaint);
            // Reset to black so a white pressed No label does not carry over to Yes.
            textPaint.setColor(Color.BLACK);

            if (this.canYes) {
                String yes = context.getString(R.string.yes);
                // если нажали
                if (tapOnYes) {
                    textPaint.setColor(Color.WHITE);
                }
                // 29/40 is the midpoint of the Yes cell, which runs from 20/40 to 38/40 of the
                // width.
                Game.getCanvas(canvas).drawText(yes, width * 29 / 40 - textPaint.measureText(yes) / 2, height * 13 / 20 + height * 3 / 40 + StringUtilities.getTextHeight(yes, textPaint) / 2, textPaint);
                textPaint.setColor(Color.BLACK);
            }
        } else {
            ok = context.getString(R.string.ok);
            // если нажали
            if (tapOnOk) {
                textPaint.setColor(Color.WHITE);
            }
            Game.getCanvas(canvas).drawText(ok, width / 2 - textPaint.measureText(ok) / 2, height * 13 / 20 + height * 3 / 40 + StringUtilities.getTextHeight(ok, textPaint) / 2, textPaint);
            textPaint.setColor(Color.BLACK);
        }
    }


    public void drawCaption(Canvas canvas, String caption) {
        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 10);
        textPaint.setTypeface(font);
        Game.getCanvas(canvas).drawText(caption, width / 2 - textPaint.measureText(caption) / 2, height * 3 / 10, textPaint);
    }

    public void drawText(Canvas canvas, String caption, String text) {
        // A null or empty caption is skipped, leaving the top of the panel blank.
        if (caption != null && !caption.equals("")) {
            drawCaption(canvas, caption);
        }
        // The usable line width is 16/20 of the screen, the strip from a tenth to nine tenths; for
        // width 1000 that is 900 - 100 = 800 pixels.
        int maxTextWidth = width * 18 / 20 - width / 10;
        Paint textPaint = new Paint();
        StringUtilities.setTextSize(textPaint, width / 17);
        textPaint.setTypeface(font);
        float realTextWidth = textPaint.measureText(text);
        if (realTextWidth < maxTextWidth) {
            Game.getCanvas(canvas).drawText(text, width / 2 - textPaint.measureText(text) / 2, Math.round(height * 5 / 10), textPaint);
        } else {
            int rowsNum = 6;
            // The height left for rows is 3/5 of the screen minus the 3/20 taken by the button
            // band, so 9/20; for height 1000 that is 600 - 150 = 450 pixels.
            int summHeightPixels = height * 3 / 5 - (height * 4 / 5 - height * 13 / 20);
            // Shrinks the font one unit at a time until the total text width fits into rowsNum
            // full lines. Each pass recomputes rowsNum as the row height budget divided by the
            // height of the text's first character, so smaller type allows more rows.
            while (realTextWidth > (maxTextWidth * rowsNum)) {
                // ужимаем текст
                textPaint.setTextSize(textPaint.getTextSize() - 1);
                realTextWidth = textPaint.measureText(text);
                Rect r = new Rect();
                textPaint.getTextBounds(text, 0, 1, r);
                rowsNum = summHeightPixels / r.height();
            }

            List<String> words = new ArrayList<String>();
            for (String s : text.split(" ")) {
                // A single word wider than a line shrinks the font further until it fits, so words
                // are never broken.
                while (textPaint.measureText(s) > maxTextWidth) {
                    textPaint.setTextSize(textPaint.getTextSize() - 1);
                    Rect r = new Rect();
                    textPaint.getTextBounds(text, 0, 1, r);
                    rowsNum = summHeightPixels / r.height();
                }
                words.add(s);
            }

            List<String> paintText = new ArrayList<String>();

            // Greedy wrap: each row starts with the next word and takes more words while the
            // joined line stays within maxTextWidth. Rows stop at rowsNum, and any words still
            // left over are not drawn.
            for (int i = 0; i < rowsNum; i++) {
                if (words.size() > 0) {
                    paintText.add(words.get(0));
                    words.remove(0);
                    boolean isTextEnded = true;
                    while (isTextEnded && words.size() > 0) {
                        if (textPaint.measureText(paintText.get(i) + " " + words.get(0)) > maxTextWidth) {
                            isTextEnded = false;
                        } else {
                            paintText.set(i, paintText.get(i) + " " + words.get(0));
                            words.remove(0);
                        }

                    }
                }
            }

            Rect r = new Rect();
            textPaint.getTextBounds(text, 0, 1, r);
            textPaint.setTypeface(font);
            for (int i = 0; i < paintText.size(); i++) {
                // Each line is centred in the text strip and placed (i - round((n - 0.1) / 2))
                // rows of 1.5 character heights from mid-screen. For n = 3, round(1.45) = 1 gives
                // offsets -1, 0 and 1; for n = 4, round(1.95) = 2 gives -2, -1, 0 and 1.
                Game.getCanvas(canvas).drawText(paintText.get(i), width / 10 + (maxTextWidth - textPaint.measureText(paintText.get(i))) / 2, Math.round(height * 5 / 10) + (i - Math.round((paintText.size() - 0.1) / 2)) * Math.round(r.height() * 1.5), textPaint);
            }
        }
    }

    public void tapDownOnScreen(MotionEvent event) {
        // Uses the same band as drawDialog, with strict bounds. A touch on the right half counts
        // as Yes only when canYes holds; otherwise the whole band counts as No.
        if (hasChoice && event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 && event.getX() > width / 20 && event.getX() < width * 19 / 20) {
            if (event.getX() > width / 2 && this.canYes) {
                soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                tapOnYes = true;
            }
            else {
                soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
                tapOnNo = true;
            }
        }
        else if (!hasChoice && event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 && event.getX() > width / 20 && event.getX() < width * 19 / 20) {
            soundPleer.play(SoundPleer.SoundEnum.SMALL_BUTTON);
            tapOnOk =  true;
        }
    }

    public void tapOnScreen(MotionEvent event) {
        // The flags are cleared before the hit test, so the highlight ends wherever the finger is
        // lifted.
        tapOnYes = false;
        tapOnNo = false;
        tapOnOk = false;
        if (hasChoice && event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 && event.getX() > width / 20 && event.getX() < width * 19 / 20) {
            if (event.getX() > width / 2 && this.canYes) {
                yes();
            }
            no();
        }
        else if (!hasChoice && event.getY() > height * 13 / 20 && event.getY() < height * 4 / 5 && event.getX() > width / 20 && event.getX() < width * 19 / 20) {
            ok();
        }
    }

    public abstract void yes();
    public abstract void no();
    public abstract void ok();
}
