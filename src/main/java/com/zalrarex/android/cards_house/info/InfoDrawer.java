/*
 * Draws the static info screen. The constructor loads the background bitmap and the cardhouser.ttf
 * asset font. It sizes a caption paint and a body paint from the screen width and lays out a
 * scrolling text area below the caption. That area is filled with four about strings. Each frame
 * paints, in order: a white background, a faint staggered tiling of the background bitmap, the
 * centred caption, the scrolling text, and finally the Info game's exit loader on top.
 */
package com.zalrarex.android.cards_house.info;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.abstracts.ADrawer;
import com.zalrarex.android.cards_house.abstracts.AGame;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.ScrollingText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoDrawer extends ADrawer {

	public static String BG_PICT = "bg_pict";

	public ScrollingText scrollingText;

	public Paint captionTextPaint;
	public Paint textPaint;

	public Typeface font;

	public InfoDrawer(Context context, int width, int height, AGame main,
			CardSubDrawer.DeckContentEnum deckContentEnum) {
		super(context, width, height, main, deckContentEnum);

		// This must run before any draw, because realDraw reads BG_PICT from pics.
		loadBitmaps();

		font = Typeface.create(Typeface.createFromAsset(context.getAssets(),
				"cardhouser.ttf"), Typeface.NORMAL);
		captionTextPaint = new Paint();
		captionTextPaint.setTypeface(font);
		// The caption size is width / 7 and the body size is width / 19. A 480-wide screen gives
		// 68 and 25.
		StringUtilities.setTextSize(captionTextPaint, width / 7);

		textPaint = new Paint();
		textPaint.setTypeface(font);
		StringUtilities.setTextSize(textPaint, width / 19);

		// The text area spans 10 % to 90 % of the width. It runs from twice the caption glyph
		// height down to 95 % of the height.
		Rect textRect = new Rect(width / 10, 2 * StringUtilities
				.getTextHeight("\u0421", captionTextPaint), width * 9 / 10, height
				* 19 / 20);

		scrollingText = new ScrollingText(context, textRect, textPaint, StringUtilities
                .getTextHeight("C", textPaint), true);
		List<String> textStrings = new ArrayList<String>();
		textStrings.add(context.getResources().getString(R.string.about_0));
		textStrings.add(context.getResources().getString(R.string.about_1));
		textStrings.add(context.getResources().getString(R.string.about_2));
		textStrings.add(context.getResources().getString(R.string.about_3));
		scrollingText.setTextStrings(textStrings);

	}

	@Override
	public void updateMoney() {

	}

	@Override
	public void specificRecycle() {

	}

	@Override
	public HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics) {
		return null;
	}

	@Override
	public void realDraw(Canvas canvas) {

		Paint bgPaint = new Paint();
		bgPaint.setColor(Color.WHITE);
		Game.getCanvas(canvas).drawRect(0, 0, width, height, bgPaint);

		// Tiles repeat every two bitmap widths across and every 1.5 bitmap heights down, rounded.
		int pictXStep = pics.get(BG_PICT).getWidth() * 2;
		int pictYStep = Math.round(pics.get(BG_PICT).getHeight() * 1.5f);

		Paint pictSilverPaint = new Paint();
		// An alpha of 30 out of 255 makes the tiles faint over the white background.
		pictSilverPaint.setAlpha(30);

		// Each row g is shifted left by g half-steps. The column count therefore runs to 2 * width
		// / step so that shifted rows still reach the right edge. With a step of 100 and a width
		// of 480, i goes from 0 to 9.
		for (int i = 0; i <= 2 * width / pictXStep; i++) {
			for (int g = 0; g <= height / pictYStep; g++) {
				Game.getCanvas(canvas).drawBitmap(pics.get(BG_PICT),
						i * pictXStep - g * (pictXStep / 2), g * pictYStep,
						pictSilverPaint);
			}
		}

		String textString = context.getResources().getString(R.string.info);
		// The caption is centred horizontally, and its baseline sits at 1.5 times its measured
		// text height.
		Game.getCanvas(canvas)
				.drawText(
						textString,
						width / 2 - captionTextPaint.measureText(textString) / 2,
						1.5f * StringUtilities.getTextHeight(textString,
								captionTextPaint), captionTextPaint);

        scrollingText.draw(canvas);

        ((Info) main).exitLoader.draw(canvas);

	}

	@Override
	public void loadBitmaps() {
		// The raw bitmap is decoded only to read its size. The target width works out to height /
		// 7 (integer division), and the height keeps the aspect ratio. With a height of 700 and a
		// 200x50 image, the result is 100x25.
		Bitmap mm_pict = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mm_titles);
        pics.put(
				BG_PICT,
				loadAndRescale(R.drawable.mm_titles, Math.round((height / 7 * 1f / mm_pict
						.getWidth()) * mm_pict.getWidth()), Math.round((height / 7 * 1f / mm_pict
                        .getWidth()) * mm_pict.getHeight())).getBitmap());
	}
}
