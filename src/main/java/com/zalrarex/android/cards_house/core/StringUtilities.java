/*
 * Text helpers on Android Paint: measuring real glyph height and scaling font size by a shared
 * factor.
 */
package com.zalrarex.android.cards_house.core;

import android.graphics.Paint;
import android.graphics.Rect;

//Класс обрабатывающий различные строки
public class StringUtilities {

    /*получение настоящей высоты шрифта*/
    public static int getTextHeight(String text, Paint p) {
        Rect rect = new Rect();
        int temp = 0;
        // Measures each character separately and keeps the tallest bounds height; an empty string
        // returns 0.
        for(int i = 0; i < (text.length()); i++)
        {
            p.getTextBounds(text, i, i+1, rect);
            if (rect.height() > temp){
                temp = rect.height();
            }
        }
        return temp;
    }

    /*НОВЫЙ РАЗМЕР ШРИФТОВ*/
    public static float NEW_FONT_K = 1.5f;
    public static void setTextSize(Paint paint, float baseSize){
        // Scales by NEW_FONT_K and rounds to a whole size; for example, base 20 gives 30.
        paint.setTextSize(Math.round(StringUtilities.NEW_FONT_K*baseSize));
    }
}
