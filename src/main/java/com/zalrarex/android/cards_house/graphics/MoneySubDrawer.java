/*
 * Draws a money amount as a scaled coin bitmap followed by yellow text with a black outline. The
 * amount can be anchored at the left, right or center, and an optional delta string can be placed
 * to its left. Every variant uses the same layout: the text starts 1.1 coin widths after the
 * coin's left edge, the text baseline is drawCoords.y, and the coin top is 0.9 coin heights above
 * the baseline. measureMoneyTextWithPict returns the same total width that the right and center
 * variants compute for their offsets.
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

public class MoneySubDrawer
{

	public Context context;
	public int width;
	public int height;
	public Typeface font;

	public Paint moneyPaint;
	public Paint borderPaint;
	

	public Bitmap moneyPict;

	
	public MoneySubDrawer(Context context,int width,int height,int coinsPictSize)
	{
		this.context=context;
		this.width=width;
		this.height=height;
		
		Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
		font = Typeface.create(tFace,Typeface.NORMAL);

		moneyPaint = new Paint();
		moneyPaint.setColor(Color.YELLOW);
		StringUtilities.setTextSize(moneyPaint,width/10);
		moneyPaint.setTypeface(font);

		borderPaint= new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		borderPaint.setColor(Color.BLACK);
		// The outline paint has the same typeface and size as the fill, so the stroke drawn after
		// the fill traces the same glyphs.
		StringUtilities.setTextSize(borderPaint,width/10);
		borderPaint.setTypeface(font);

		moneyPict=Drawer.loadAndRescale(R.drawable.coins,coinsPictSize,coinsPictSize,context).getBitmap();
		
	}
	
	public void drawMoney(Canvas canvas,String money,Coords drawCoords)
	{
		
		// The coin top is found with integer arithmetic, so a 50 px coin gives 50*9/10 = 45 above
		// the baseline.
		Game.getCanvas(canvas).drawBitmap(moneyPict,drawCoords.getX(),drawCoords.getY()-moneyPict.getHeight()*9/10,moneyPaint);
		Game.getCanvas(canvas).drawText(money,drawCoords.getX()+moneyPict.getWidth()*1.1f,drawCoords.getY(),moneyPaint);
		Game.getCanvas(canvas).drawText(money,drawCoords.getX()+moneyPict.getWidth()*1.1f,drawCoords.getY(),borderPaint);
		
	}
	
	public void drawFromRightMoney(Canvas canvas,String money,Coords drawCoords)
	{
		
		// For example, text 120 px wide with a 50 px coin gives 120+55 = 175, so the coin's left
		// edge is at x−175 and the text ends at x.
		int fullWidth=Math.round(moneyPaint.measureText(String.valueOf(money))+moneyPict.getWidth()*1.1f);
		int fullHeight=moneyPict.getHeight();
		
		Game.getCanvas(canvas).drawBitmap(moneyPict,drawCoords.getX()-fullWidth,drawCoords.getY()-moneyPict.getHeight()*9/10,moneyPaint);
		Game.getCanvas(canvas).drawText(money,drawCoords.getX()-fullWidth+moneyPict.getWidth()*1.1f,drawCoords.getY(),moneyPaint);
		Game.getCanvas(canvas).drawText(money,drawCoords.getX()-fullWidth+moneyPict.getWidth()*1.1f,drawCoords.getY(),borderPaint);
		
	}

	
	public void drawFromCenterMoney(Canvas canvas,String money,Coords drawCoords)
	{
		
		int fullWidth=Math.round(moneyPaint.measureText(String.valueOf(money))+moneyPict.getWidth()*1.1f);
		int fullHeight=moneyPict.getHeight();
		
		// fullWidth/2 is integer division, so a width of 175 shifts the group left by 87.
		Game.getCanvas(canvas).drawBitmap(moneyPict,drawCoords.getX()-fullWidth/2,drawCoords.getY()-moneyPict.getHeight()*9/10,moneyPaint);
		Game.getCanvas(canvas).drawText(money,drawCoords.getX()-fullWidth/2+moneyPict.getWidth()*1.1f,drawCoords.getY(),moneyPaint);
		Game.getCanvas(canvas).drawText(money, drawCoords.getX()-fullWidth/2+moneyPict.getWidth()*1.1f,drawCoords.getY(),borderPaint);
		
	}

	
	public void drawDeltaMoney(Canvas canvas,String delta,String money,Coords drawCoords)
	{
		
		// The delta is right-aligned so that it ends exactly at drawCoords.x, where the coin
		// starts, and it shares the money's baseline.
		Game.getCanvas(canvas).drawText((delta),drawCoords.getX()-moneyPaint.measureText(delta),drawCoords.getY(),moneyPaint);
		Game.getCanvas(canvas).drawText((delta),drawCoords.getX()-moneyPaint.measureText(delta),drawCoords.getY(),borderPaint);
		drawMoney(canvas,money,drawCoords);
		
	}

	
	public void recycle()
	{
		subRecycle(moneyPict);
		
	}
	public void subRecycle(Bitmap b)
	{
		// Null and already recycled bitmaps are skipped, so recycle can be called more than once.
		if (b!=null)
			if (!b.isRecycled())
				b.recycle();
	}
	
	public int measureMoneyTextWithPict(String money)
	{
		return Math.round(moneyPaint.measureText(money)+moneyPict.getWidth()*1.1f);
	}
	
	
	

}
