/*
 * Holds display lines and draws them from clipRect's top-left corner with fixed line spacing.
 * setTextStrings builds a new line list by word-wrapping each input string to clipRect's width
 * with textPaint, and adds an empty line after each input string when withSpaces is set. draw and
 * setTextStrings are both synchronized on this object, so a draw never sees the list while it is
 * being rebuilt. checkEventHit tests a touch against clipRect.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.zalrarex.android.cards_house.core.Game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScrollingText
{
	public Rect clipRect;
	public Paint textPaint;

	public Typeface font;
	
	public int textHeight;
	
	public List<String> textStrings;
	
	public boolean withSpaces=false;
	
	public ScrollingText(Context context,Rect clipRect,Paint textPaint,int textHeight,boolean withSpaces)
	{
		this.clipRect=clipRect;
		this.textPaint=textPaint;
		this.textHeight=textHeight;
		
		Typeface tFace = Typeface.createFromAsset(context.getAssets(), "cardhouser.ttf");
		font = Typeface.create(tFace,Typeface.NORMAL);
		
		this.withSpaces=withSpaces;
		
	}
	
	public synchronized void draw(Canvas canvas)
	{
		
		if(this.textStrings!=null)
		{
			// The font loaded in the constructor is set on the shared textPaint, which replaces
			// any typeface the caller gave it.
			textPaint.setTypeface(font);
			for(int i=0;i<this.textStrings.size();i++)
			{
				String s=this.textStrings.get(i);
				// The baseline of line i is at top+(1.25i+1)·textHeight, so a textHeight of 40
				// gives 40, 90, 140 and so on.
				Game.getCanvas(canvas).drawText(s,clipRect.left,clipRect.top+(i*1.25f+1)*textHeight,textPaint);
			}
		}
	}
	
	public void setTextPaintColor(int color)
	{
		textPaint.setColor(color);
	}
	
	public synchronized void setTextStrings(List<String> textStrings)
	{
		this.textStrings=Collections.synchronizedList(new ArrayList<String>());
		for(String s:textStrings)
		{
			// Only strings wider than the clip are wrapped. Narrower strings are added unchanged.
			if(textPaint.measureText(s)>clipRect.width())
			{
				// Wrap the line word by word; marker counts words already placed
				List<String> splittedStrings=new ArrayList<String>();
				
				boolean end_fl=true;
				
				int marker=0;
				
				// Each pass splits s again, skips the first marker words, and then appends words
				// until the next one would overflow. For "aa bb cc" where only two words fit, pass
				// one yields "aa bb" with marker 2, and pass two yields "cc" and ends.
				while(end_fl==true)
				{
					end_fl=false;
					String splittedString="";
					int counter=0;
					for(String s1:s.split(" "))
					{
						if(counter<marker)
							counter++;
						else
						{
							counter++;
							marker++;
							// The width check includes a leading space even for a line's first
							// word, so the room a line needs is slightly overstated.
							if(textPaint.measureText(splittedString+" "+s1)>clipRect.width())
							{
								end_fl=true;
								// The overflowing word was counted but not placed, so it is
								// uncounted here and starts the next pass.
								marker--;
								break;
							}
							if(splittedString.length()==0)
								splittedString=splittedString+s1;
							else
								splittedString=splittedString+" "+s1;
						}
					}
					if(splittedString.length()>0)
						splittedStrings.add(splittedString);
					else
						if(end_fl==true)
							throw new RuntimeException("\u0421\u0442\u0440\u043e\u043a\u0430 ->"+s+"<- \u043d\u0435 \u043f\u043e\u043c\u0435\u0441\u0442\u0438\u043b\u0430\u0441\u044c \u043d\u0430 \u0441\u0442\u0440\u043e\u043a\u0443 ");
				}
				for(String s1:splittedStrings)
					this.textStrings.add(s1);
				if(withSpaces==true)
					this.textStrings.add("");
			}
			else
			{
				this.textStrings.add(s);
				if(withSpaces==true)
					this.textStrings.add("");
			}

		}
	}
	
	public boolean checkEventHit(MotionEvent event)
	{
		// The comparisons are strict, so a touch exactly on the edge of clipRect counts as a miss.
		if((event.getX()>clipRect.left) && (event.getX()<clipRect.right) && (event.getY()>clipRect.top) && (event.getY()<clipRect.bottom))
			return true;
		else
			return false;
	}
}
