/*
 * Draws a lives panel: a white box with an outline, two stacked heart bitmaps, a red "x", and then
 * either the lives count or the unlimited bitmap. The constructor sizes each fill paint and its
 * matching stroke paint from the screen width, and stores the three bitmaps in pics under the
 * static keys. setLifes and setUnlimited store the state that drawSavedLifes reads, while
 * drawLifes can also be called directly with an explicit count. recycle frees every bitmap in
 * pics, so it belongs after the last draw.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zalrarex.android.cards_house.R;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.StringUtilities;

import java.util.HashMap;

public class LifesSubdrawer {
	
	public Typeface font;
	
	public Context context;
	
	public Paint xPaint;
	public Paint xStrokePaint;
	
	public Paint lifesNumberPaint;
	public Paint lifesNumberStrokePaint;
	
	public Paint whitePaint;

	
	public HashMap<String,Bitmap> pics;
		
	public static String HEART_SIGN="heart_sign";
	public static String BLACK_HEART_SIGN="black_heart_sign";
	public static String UNLIMITED="unlimited";
	
	
	public int width;
	public int height;
	
	public LifesSubdrawer(Context context,int width,int height,Coords pictSizeCoords)
	{
		this.context=context;
		
		Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
		font = Typeface.create(tFace,Typeface.NORMAL);

		xPaint = new Paint();
		xPaint.setTypeface(font);
		StringUtilities.setTextSize(xPaint,width/12);
		xPaint.setColor(Drawer.getRedColor());

		xStrokePaint = new Paint();
		xStrokePaint.setTypeface(font);
		StringUtilities.setTextSize(xStrokePaint,width/12);
		xStrokePaint.setStyle(Paint.Style.STROKE);
		xStrokePaint.setStrokeWidth(1);
		
		lifesNumberPaint = new Paint();
		lifesNumberPaint.setTypeface(font);
		StringUtilities.setTextSize(lifesNumberPaint,width/9);
		lifesNumberPaint.setColor(Drawer.getRedColor());

		lifesNumberStrokePaint = new Paint();
		lifesNumberStrokePaint.setTypeface(font);
		StringUtilities.setTextSize(lifesNumberStrokePaint,width/9);
		lifesNumberStrokePaint.setStyle(Paint.Style.STROKE);
		lifesNumberStrokePaint.setStrokeWidth(1);
		
		whitePaint=new Paint();
		whitePaint.setColor(Color.WHITE);
		
		pics=new HashMap<String,Bitmap>();
		// The red heart is scaled to 3/3.3 of pictSizeCoords, so it is slightly smaller than the
		// black one: 110 becomes round(330/3.3f) = 100. The unlimited icon is square at width/10,
		// where the integer division happens before Math.round.
		pics.put(HEART_SIGN,Drawer.loadAndRescale(R.drawable.hearts_ace,Math.round(pictSizeCoords.getX()*3/3.3f),Math.round(pictSizeCoords.getY()*3/3.3f),context).getBitmap());
		pics.put(BLACK_HEART_SIGN,Drawer.loadAndRescale(R.drawable.hearts_ace_inv,Math.round(pictSizeCoords.getX()),Math.round(pictSizeCoords.getY()),context).getBitmap());
		pics.put(UNLIMITED,Drawer.loadAndRescale(R.drawable.unlimited,Math.round(width/10),Math.round(width/10),context).getBitmap());
		
		
	}
	
	public int gameLifes=0;	
	public boolean unlimited=false;	

	public void setLifes(int lifes)
	{
		gameLifes=lifes;
	}
	
	public void setUnlimited(boolean unlinmited)
	{
		unlimited = unlinmited;
	}

	public void drawSavedLifes(Canvas canvas,Coords drawLifesCoords)
	{
		// A stored count of 25 is drawn the same way as the unlimited flag.
		if(unlimited || gameLifes==25)
			drawLifes(canvas, gameLifes, drawLifesCoords,true);
		else
			drawLifes(canvas, gameLifes, drawLifesCoords,false);
	}
	
	public void drawLifes(Canvas canvas, int lifes, Coords drawLifesCoords,boolean unlimited)
	{
		
		// 25 lives stands for unlimited lives
		if(lifes==25)
		{
			// Setting the field as well as the parameter makes later drawSavedLifes calls keep
			// drawing the unlimited icon, even after setLifes changes the count, until
			// setUnlimited(false) is called.
			unlimited=true;
			this.setUnlimited(true);
		}
		
		// The box is symmetric around drawLifesCoords.x, reaching out by the "x" width plus 1.5
		// red-heart widths on each side. Vertically it runs from a quarter of the black heart's
		// height above y to 5/4 of that height below y. It is filled white here, and the next line
		// strokes its border with the default-colored stroke paint.
		Game.getCanvas(canvas).drawRect(drawLifesCoords.getX()-xPaint.measureText("x")-pics.get(HEART_SIGN).getWidth()*1.5f,drawLifesCoords.getY()-pics.get(BLACK_HEART_SIGN).getHeight()/4,drawLifesCoords.getX()+xPaint.measureText("x")+pics.get(HEART_SIGN).getWidth()*1.5f,drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()*5/4,whitePaint);
		Game.getCanvas(canvas).drawRect(drawLifesCoords.getX()-xPaint.measureText("x")-pics.get(HEART_SIGN).getWidth()*1.5f,drawLifesCoords.getY()-pics.get(BLACK_HEART_SIGN).getHeight()/4,drawLifesCoords.getX()+xPaint.measureText("x")+pics.get(HEART_SIGN).getWidth()*1.5f,drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()*5/4,lifesNumberStrokePaint);
		
		// The black heart's top edge sits at y, and its right edge ends one "x" width left of the
		// anchor.
		Game.getCanvas(canvas).drawBitmap(pics.get(BLACK_HEART_SIGN),drawLifesCoords.getX()-xPaint.measureText("x")-pics.get(BLACK_HEART_SIGN).getWidth(),drawLifesCoords.getY(),new Paint());
		// The smaller red heart shares the black heart's left edge and is pushed down by 1/8 of
		// its own height, so it sits inside the black one.
		Game.getCanvas(canvas).drawBitmap(pics.get(HEART_SIGN),drawLifesCoords.getX()-xPaint.measureText("x")-pics.get(BLACK_HEART_SIGN).getWidth(),drawLifesCoords.getY()+pics.get(HEART_SIGN).getHeight()*0.125f,new Paint());
		// The "x" is centered horizontally on the anchor. Its baseline is half its text height
		// below the heart's middle, which centers the glyph vertically. The stroke pass on the
		// next line outlines the fill.
		Game.getCanvas(canvas).drawText("x",(drawLifesCoords.getX()-xPaint.measureText("x")/2),drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()/2+StringUtilities.getTextHeight("x",xPaint)/2,xPaint);
		Game.getCanvas(canvas).drawText("x",(drawLifesCoords.getX()-xPaint.measureText("x")/2),drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()/2+StringUtilities.getTextHeight("x",xPaint)/2,xStrokePaint);
		
		if(unlimited==false)
		{
			// The number is centered on a point one "x" width plus half the black heart's height
			// to the right of the anchor. The height is used as the horizontal offset, which
			// matches the heart width when the hearts are square.
			Game.getCanvas(canvas).drawText(String.valueOf(lifes),(drawLifesCoords.getX()+xPaint.measureText("x")+pics.get(BLACK_HEART_SIGN).getHeight()/2)-lifesNumberPaint.measureText(String.valueOf(lifes))/2,drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()/2+StringUtilities.getTextHeight(String.valueOf(lifes),lifesNumberPaint)/2,lifesNumberPaint);
			Game.getCanvas(canvas).drawText(String.valueOf(lifes),(drawLifesCoords.getX()+xPaint.measureText("x")+pics.get(BLACK_HEART_SIGN).getHeight()/2)-lifesNumberPaint.measureText(String.valueOf(lifes))/2,drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()/2+StringUtilities.getTextHeight(String.valueOf(lifes),lifesNumberPaint)/2,lifesNumberStrokePaint);
		}
		else
		{
			// The unlimited icon is centered on the same point as the number would be, both across
			// and down.
			Game.getCanvas(canvas).drawBitmap(pics.get(UNLIMITED),(drawLifesCoords.getX()+xPaint.measureText("x")+pics.get(BLACK_HEART_SIGN).getHeight()/2)-pics.get(UNLIMITED).getWidth()/2,drawLifesCoords.getY()+pics.get(BLACK_HEART_SIGN).getHeight()/2-pics.get(UNLIMITED).getHeight()/2,lifesNumberPaint);
		}
		
	}

	
	public void recycle()
	{
		// subRecycle skips null or already recycled entries, so calling recycle again does no
		// harm.
		for (Object key : pics.keySet())
		{
			subRecycle(pics.get(key));
		}
		

	}
	public void subRecycle(Bitmap b)
	{
		if (b!=null)
			if (!b.isRecycled())
				b.recycle();
	}
	
}
