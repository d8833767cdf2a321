/*
 * Fades the whole screen to black and then runs a subclass hook. startDarking takes effect only
 * once: it records the start time and executes a DoWhenReadyAction built with the
 * LOADING_SUBDRAWER_DO_WHEN_READY_ACTION interval, whose actionAction calls the abstract
 * doWhenReady. Meanwhile draw paints a full-screen black rectangle whose alpha rises from 0 to 255
 * over LOADING_SUBDRAWER_DO_WHEN_READY_ANIMATION milliseconds and then stays opaque.
 */
package com.zalrarex.android.cards_house.graphics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zalrarex.android.cards_house.core.Action;
import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.TimeConsts;

public abstract class LoadingSubDrawer 
{
	public Context context;
	public int width;
	public int height;
	
	public Paint darkPaint;
	public boolean darking=false;
	public long startDarkMoment;
	
	public LoadingSubDrawer(Context context,int width,int height)
	{
		this.context=context;
		
		this.width=width;
		this.height=height;
		
		darkPaint=new Paint();
		darkPaint.setColor(Color.BLACK);
	}
	
	public void startDarking()
	{
		// The guard stops repeated calls from restarting the fade or executing a second action.
		if(darking==false)
		{
			darking=true;
			startDarkMoment=System.currentTimeMillis();
			DoWhenReadyAction dwra=new DoWhenReadyAction(TimeConsts.LOADING_SUBDRAWER_DO_WHEN_READY_ACTION);
			dwra.execute();
		}
	}
	
	public void draw(Canvas canvas)
	{
		if(darking==true)
		{
			// Halfway through the animation time, k is 0.5, which gives an alpha of round(127.5) =
			// 128. After the animation time, k is clamped to 1 and the screen stays fully black.
			float k=(float)(System.currentTimeMillis()-startDarkMoment)/TimeConsts.LOADING_SUBDRAWER_DO_WHEN_READY_ANIMATION;
			if(k>1)
				k=1;
			int alpha=Math.round(255*k);
			
			darkPaint.setAlpha(alpha);
			Game.getCanvas(canvas).drawRect(0,0,width,height,darkPaint);
		}
	}
	
	public abstract void doWhenReady();
	
	public void releaseContext()
	{
		// Any later use of context in this object or in subclasses sees null.
		context=null;
	}
		
	
	public class DoWhenReadyAction extends Action
	{

		public DoWhenReadyAction(int interval)
		{
			super(interval);
		}

		@Override
		public Action copyForDelayedExecute() 
		{
			return new DoWhenReadyAction(interval);
		}

		@Override
		protected void actionAction() 
		{

				doWhenReady();
		}
		
		
	}
}
