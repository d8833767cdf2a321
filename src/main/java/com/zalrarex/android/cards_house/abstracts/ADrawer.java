package com.zalrarex.android.cards_house.abstracts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.zalrarex.android.cards_house.graphics.BeatGenerator;
import com.zalrarex.android.cards_house.graphics.CardSubDrawer;
import com.zalrarex.android.cards_house.graphics.Drawer;

import java.util.HashMap;

/**
 * Base of the drawers of the AGame screens. Holds the picture cache and the stop flags that the
 * render thread confirms, and paints a frame through realDraw.
 */
public abstract class ADrawer {

	public Context context;
	public int width, height;
	public AGame main;
	public CardSubDrawer.DeckContentEnum deckContentEnum;
	public HashMap<String, Bitmap> pics;
	public CardSubDrawer cardSubDrawer;
	public BeatGenerator beatGenerator;
	public volatile boolean stopDrawing, yesStopDrawing, yesYesStopDrawing;
	public volatile boolean drawingNow;

	public ADrawer(Context context, int width, int height, AGame main,
			CardSubDrawer.DeckContentEnum deckContentEnum) {
		this.context = context;
		this.width = width;
		this.height = height;
		this.main = main;
		this.deckContentEnum = deckContentEnum;
		pics = new HashMap<String, Bitmap>();
	}

	public abstract void loadBitmaps();

	public abstract void realDraw(Canvas canvas);

	public abstract HashMap<String, Bitmap> putPics(HashMap<String, Bitmap> pics);

	public abstract void updateMoney();

	public abstract void specificRecycle();

	/**
	 * While stopDrawing is set nothing is painted; the first stopped pass sets yesStopDrawing and
	 * the second yesYesStopDrawing, so a waiter knows no realDraw is still running.
	 */
	public void draw(Canvas canvas) {
		if (stopDrawing) {
			if (yesStopDrawing)
				yesYesStopDrawing = true;
			yesStopDrawing = true;
			return;
		}
		yesStopDrawing = false;
		yesYesStopDrawing = false;
		if (canvas == null)
			return;
		drawingNow = true;
		try {
			realDraw(canvas);
		} catch (NullPointerException exc) {
			Log.e("cardello", "NullPointerException");
			exc.printStackTrace();
		} catch (IndexOutOfBoundsException exc) {
			Log.e("cardello", "IndexOutOfBoundsException");
			exc.printStackTrace();
		} catch (RuntimeException exc) {
			// A frame in flight may meet bitmaps that a stop has just recycled.
			if (!stopDrawing)
				throw exc;
		} finally {
			drawingNow = false;
		}
	}

	public void recycle() {
		for (Bitmap bitmap : pics.values())
			subRecycle(bitmap);
		pics.clear();
		specificRecycle();
	}

	public void subRecycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled())
			bitmap.recycle();
	}

	public BitmapDrawable loadAndRescale(int resId, int width, int height) {
		return Drawer.loadAndRescale(resId, width, height, context);
	}
}
