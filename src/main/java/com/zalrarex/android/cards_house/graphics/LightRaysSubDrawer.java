/*
 * Draws a rotating sunburst of twelve translucent wedges around a point, with white and black
 * alternating. The rotation speed comes from the wall clock: getSecondPhaseAngle turns the
 * milliseconds since startTime into whole degrees at 30 degrees per second, and drawRays adds them
 * to oldAngle and moves startTime forward. Each frame therefore turns by the real time that has
 * passed, whatever the frame rate. getK and getBigYForCircle only read the fields and take no part
 * in drawRays.
 */
package com.zalrarex.android.cards_house.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.zalrarex.android.cards_house.core.Game;
import com.zalrarex.android.cards_house.core.TimeConsts;

public class LightRaysSubDrawer
{
	
	public int width;
	public int height;
	
	public int radius;
	
	
	
	public boolean drawWithCards;
	
	public int numberOfSlices;
	public int oldAngle;
	
	public Paint slicePaint;
	
	/**
	 * Moment the current rotation step started; drawRays advances it by the time each applied step covers
	 */
	public long startTime;
	
	
	public LightRaysSubDrawer(long startTime,int width,int height)
	{
		this.startTime=startTime;
		
		this.width=width;
		this.height=height;
		
		this.numberOfSlices=12;
		
		// A radius of twice the larger side keeps wedge tips off screen for any on-screen center.
		// For example, 720x1280 gives 2560, which is longer than the 1469 diagonal.
		if(width>height)
			radius=width*2;
		else
			radius=height*2;
		
		
		
		this.drawWithCards=drawWithCards;
		
		this.slicePaint=new Paint();
		slicePaint.setStyle(Paint.Style.FILL);
		
	}
	
	
	/**
	 * Fraction of MAIN_LIGHT_RAYS_K_LENGTH elapsed since startTime. It is not clamped, and
	 * drawRays advances startTime.
	 */
	public float getK()
	{
		return (float)(System.currentTimeMillis()-startTime)/TimeConsts.MAIN_LIGHT_RAYS_K_LENGTH;
	}
	
	
    public int getSecondPhaseAngle() 
    {
    	
        // For example, 250 ms elapsed gives 7.5 degrees, which rounds to 8.
        double degrees = 30 * (System.currentTimeMillis() - startTime)/1000.0;
        return (int) Math.round(degrees);
    } 
	
	
    public void drawRays(Canvas canvas,Coords o)
    {
    	// The angle accumulates in oldAngle. Advancing startTime by the time the applied step covers
    	// keeps the leftover time for the next call.
    	int step=getSecondPhaseAngle();
    	int rotateAngle=oldAngle+step;
    	// This save is paired with the restore at the end, so the rotation does not affect
    	// anything drawn later on the same canvas.
    	Game.getCanvas(canvas).save();
    	Game.getCanvas(canvas).rotate(rotateAngle,o.getX(),o.getY());
    	oldAngle=rotateAngle;
    	
    	// A step of 8 degrees moves startTime by round(266.7) = 267 ms, so the 17 ms overshoot is
    	// taken back on the next call.
    	startTime+=Math.round(step*1000/30.0);
		
		for(int i=0;i<numberOfSlices;i++)
		{
			if(i%2==0)
			{
				slicePaint.setColor(Color.WHITE);
			}
			else
			{
				slicePaint.setColor(Color.BLACK);
			}
				
			// Alpha is set after setColor because setColor replaces alpha with the color's own
			// full opacity.
			slicePaint.setAlpha(64);

			Path slicePath=new Path();
			
			// Each wedge spans 2π/12, which is 30 degrees. Wedge i covers 30i to 30(i+1) degrees
			// before the canvas rotation is applied.
			double angle1=((2*Math.PI)/numberOfSlices)*i;
			double angle2=((2*Math.PI)/numberOfSlices)*(i+1);
			
			
			int px1=(int)Math.round(o.getX()+radius*Math.cos(angle1));
			int py1=(int)Math.round(o.getY()+radius*Math.sin(angle1));
					
			slicePath.moveTo(o.getX(),o.getY());
			slicePath.lineTo(px1,py1);
					
			int px2=(int)Math.round(o.getX()+radius*Math.cos(angle2));
			int py2=(int)Math.round(o.getY()+radius*Math.sin(angle2));
					
			slicePath.lineTo(px2,py2);
			slicePath.lineTo(o.getX(),o.getY());
			slicePath.close();
			
			
			
			
			Game.getCanvas(canvas).drawPath(slicePath,slicePaint);
		}
		
		Game.getCanvas(canvas).restore();
    }
    
    
    public int getBigYForCircle()
    {
    	// (√3−1)/2+1 is about 1.366, so a width of 720 gives round(2880/1.366) = 2108.
    	return(int)Math.round((width*2)*2/(((Math.sqrt(3)-1)/2)+1));
    }


}
